// Stand-in for the Bukkit API, which is not here: the config is config.yml in the data folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {
	/** Set by the server before onEnable. */
	public File dataFolder;
	private ConfigurationSection config;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		return false;
	}

	/**
	 * Only the file in the data folder is read here, unlike Bukkit, which also uses the jar's
	 * config.yml as defaults.
	 */
	public ConfigurationSection getConfig() {
		if (config == null) {
			Map<String, Object> values = null;
			try (Reader reader = new FileReader(configFile())) {
				values = new Yaml().load(reader);
			} catch (IOException e) {
				// no config yet
			}
			config = new ConfigurationSection(values == null ? new LinkedHashMap<>() : values);
		}
		return config;
	}

	/**
	 * A failed write throws here, unlike Bukkit, which logs the error.
	 */
	public void saveConfig() {
		dataFolder.mkdirs();
		try (Writer writer = new FileWriter(configFile())) {
			new Yaml().dump(getConfig().values, writer);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Copies the jar's config.yml out, only when none exists. */
	public void saveDefaultConfig() {
		if (configFile().exists()) {
			return;
		}
		try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
			if (in == null) {
				throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
			}
			dataFolder.mkdirs();
			Files.copy(in, configFile().toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private File configFile() {
		return new File(dataFolder, "config.yml");
	}
}
