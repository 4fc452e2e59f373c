// The stand-in client (stubs/: not the game's code). It does the game's part and no more: it loads the
// mods through their fabric.mod.json files on the classpath, opens the screen that a "modmenu"
// entrypoint's config screen factory gives, and feeds that screen the commands read from standard input,
// one a line. After each command it prints what the open screen draws; it ends with the last screen.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class StandInClient {
	private static final String USAGE = "commands: click X Y [BUTTON] | scroll X Y AMOUNT | type TEXT | key escape|backspace | wait MS | show | quit";

	private final class_310 client = new class_310();
	private int mouseX = -1;
	private int mouseY = -1;

	public StandInClient(Path gameDir) throws IOException {
		Files.createDirectories(gameDir);
		FabricLoader.getInstance().setGameDir(gameDir);
		this.client.field_1690.method_1636();
	}

	public static void main(String[] args) throws IOException {
		Path gameDir = Path.of("run");
		for (int index = 0; index + 1 < args.length; index++) {
			if (args[index].equals("--gameDir")) {
				gameDir = Path.of(args[index + 1]);
			}
		}

		StandInClient standIn = new StandInClient(gameDir);
		if (!standIn.openModMenuScreen()) {
			System.out.println("no modmenu entrypoint gave a screen");
			return;
		}
		System.out.println(USAGE);
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = input.readLine()) != null && standIn.command(line)) {
			// each command prints the screen
		}
	}

	/** Opens the config screen of the first modmenu entrypoint that gives one, over no parent screen. */
	public boolean openModMenuScreen() {
		for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
			class_437 screen = api.getModConfigScreenFactory().create(null);
			if (screen != null) {
				this.client.method_1507(screen);
				return true;
			}
		}
		return false;
	}

	/** Runs one input command and prints the open screen; false once the client ends. */
	public boolean command(String line) {
		String[] words = line.trim().split("\\s+");
		class_437 screen = this.client.field_1755;
		try {
			switch (words[0]) {
				case "quit" -> {
					return false;
				}
				case "click" -> {
					this.moveMouse(words);
					int button = words.length > 3 ? Integer.parseInt(words[3]) : 0;
					screen.method_25402(new class_11909(this.mouseX, this.mouseY, button), false);
				}
				case "scroll" -> {
					this.moveMouse(words);
					screen.method_25401(this.mouseX, this.mouseY, 0.0D, Double.parseDouble(words[3]));
				}
				case "type" -> screen.typeText(line.trim().length() > 4 ? line.trim().substring(5) : "");
				case "key" -> screen.pressKey(words[1]);
				case "wait" -> this.waitFor(Long.parseLong(words[1]));
				case "show", "" -> {
				}
				default -> System.out.println(USAGE);
			}
		} catch (RuntimeException exception) {
			System.out.println("bad command: " + line + " (" + exception + ")");
		}

		this.client.runTasks();
		if (this.client.field_1755 == null) {
			System.out.println("no screen open; the client ends");
			return false;
		}
		this.print();
		return true;
	}

	/** Ticks the open screen 20 times a second, drawing it and running the client's queued tasks. */
	private void waitFor(long milliseconds) {
		for (long waited = 0; waited < milliseconds; waited += 50) {
			try {
				Thread.sleep(Math.min(50, milliseconds - waited));
			} catch (InterruptedException exception) {
				Thread.currentThread().interrupt();
				return;
			}
			this.client.runTasks();
			if (this.client.field_1755 == null) {
				return;
			}
			this.client.field_1755.method_25393();
			this.client.field_1755.method_25394(new class_332(), this.mouseX, this.mouseY, 1.0F);
		}
	}

	private void moveMouse(String[] words) {
		this.mouseX = Integer.parseInt(words[1]);
		this.mouseY = Integer.parseInt(words[2]);
	}

	private void print() {
		class_437 screen = this.client.field_1755;
		class_332 context = new class_332();
		screen.method_25394(context, this.mouseX, this.mouseY, 1.0F);
		System.out.println("== " + screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString() + "\" ==");
		context.drawn.forEach(System.out::println);
	}
}
