// Stand-in for Minecraft's MinecraftClient (intermediary class_310; stubs/: not the game's code): the
// open screen, the options, the resource pack manager, the sound manager and the queue of client-thread
// tasks, which the stand-in client runs.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
	private static class_310 instance;

	/** options */
	public final class_315 field_1690 = new class_315();
	/** currentScreen */
	public class_437 field_1755;
	public int width = 427;
	public int height = 240;
	final class_327 textRenderer = new class_327();
	private final class_3283 resourcePackManager = new class_3283();
	private final class_1144 soundManager = new class_1144();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	public class_310() {
		instance = this;
	}

	/** getInstance */
	public static class_310 method_1551() {
		return instance;
	}

	/** setScreen: opens the screen, or closes the open one for null */
	public void method_1507(class_437 screen) {
		this.field_1755 = screen;
		if (screen != null) {
			screen.init(this, this.width, this.height);
		}
	}

	/** onResolutionChanged */
	public void method_15993() {
	}

	/** reloadResources */
	public CompletableFuture<Void> method_1521() {
		System.out.println("resources reloaded: " + this.resourcePackManager.method_29210());
		return CompletableFuture.completedFuture(null);
	}

	/** getResourcePackManager */
	public class_3283 method_1520() {
		return this.resourcePackManager;
	}

	/** getSoundManager */
	public class_1144 method_1483() {
		return this.soundManager;
	}

	/** Queues the task for the client thread. */
	@Override
	public void execute(Runnable task) {
		this.tasks.add(task);
	}

	/** Runs the queued tasks, as the game does each frame. */
	public void runTasks() {
		Runnable task;
		while ((task = this.tasks.poll()) != null) {
			task.run();
		}
	}
}
