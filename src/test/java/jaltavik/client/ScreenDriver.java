package jaltavik.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import standin.StandInClient;

/**
 * Plays the player through the stand-in client: the mod is opened from its modmenu entrypoint, and
 * each command returns what the client printed for it (the drawn screen, sounds, reloads).
 */
final class ScreenDriver implements AutoCloseable {
	private final PrintStream originalOut = System.out;
	private final PrintStream originalErr = System.err;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private final StandInClient client;
	private boolean open = true;

	ScreenDriver(Path gameDir) throws IOException {
		this.client = new StandInClient(gameDir);
		System.setOut(new PrintStream(this.output, true, StandardCharsets.UTF_8));
		System.setErr(new PrintStream(this.log, true, StandardCharsets.UTF_8));
		this.client.openModMenuScreen();
	}

	/** Runs the commands in turn and returns what the last one printed. */
	String run(String... commands) {
		String printed = "";
		for (String command : commands) {
			this.output.reset();
			this.open = this.client.command(command);
			printed = this.output.toString(StandardCharsets.UTF_8);
		}
		return printed;
	}

	/** Sets a save toggle of the Profile Presets screen (0 Configs, 1 Options, 2 Keys+Mouse, 3 Packs). */
	void setSaveToggle(int index, boolean on) {
		int markX = 116 + index * 62;
		if (this.run("show").contains("solid " + markX + ",111 8x10") != on) {
			this.run("click " + markX + " 115");
		}
	}

	/** Replaces the text of the Profile Presets screen's name field. */
	void setProfileName(String name) {
		this.run("click 100 80");
		for (int index = 0; index < 48; index++) {
			this.run("key backspace");
		}
		this.run("type " + name);
	}

	boolean isOpen() {
		return this.open;
	}

	String log() {
		return this.log.toString(StandardCharsets.UTF_8);
	}

	@Override
	public void close() {
		System.setOut(this.originalOut);
		System.setErr(this.originalErr);
	}
}
