// Stand-in for Minecraft's Screen (intermediary class_437; stubs/: not the game's code). Opening it sets
// its client, text renderer and size and runs its init; its children are drawn in order and take left
// clicks; the stand-in client hands it keys and typed text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
	protected final class_2561 field_22785;
	protected class_310 field_22787;
	protected class_327 field_22793;
	public int field_22789;
	public int field_22790;
	private final List<class_339> children = new ArrayList<>();

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	/** Called by class_310.method_1507 each time the screen is opened. */
	public final void init(class_310 client, int width, int height) {
		this.field_22787 = client;
		this.field_22793 = client.textRenderer;
		this.field_22789 = width;
		this.field_22790 = height;
		this.children.clear();
		this.method_25426();
	}

	/** init */
	protected void method_25426() {
	}

	/** render: draws the children */
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		for (class_339 child : this.children) {
			child.render(context);
		}
	}

	/** close */
	public void method_25419() {
		this.field_22787.method_1507(null);
	}

	/** tick */
	public void method_25393() {
	}

	/** shouldPause */
	public boolean method_25421() {
		return true;
	}

	/** mouseScrolled */
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		return false;
	}

	/** mouseClicked: a left click focuses the text field under the mouse, or runs the button under it. */
	public boolean method_25402(class_11909 click, boolean doubled) {
		if (click.method_74245() != 0) {
			return false;
		}

		class_339 hit = null;
		for (class_339 child : this.children) {
			if (child.isMouseOver(click.comp_4798(), click.comp_4799())) {
				hit = child;
				break;
			}
		}
		for (class_339 child : this.children) {
			if (child instanceof class_342 field) {
				field.method_25365(child == hit);
			}
		}
		if (hit == null) {
			return false;
		}
		hit.onClick();
		return true;
	}

	/** addDrawableChild */
	protected <T extends class_339> T method_37063(T widget) {
		this.children.add(widget);
		return widget;
	}

	/** setInitialFocus */
	protected void method_48265(class_339 element) {
		if (element instanceof class_342 field) {
			field.method_25365(true);
		}
	}

	/** getTitle */
	public class_2561 method_25440() {
		return this.field_22785;
	}

	/** A key from the stand-in client: Escape closes the screen, backspace edits the focused field. */
	public void pressKey(String key) {
		if (key.equals("escape")) {
			this.method_25419();
		} else if (key.equals("backspace")) {
			this.focusedField().ifPresent(class_342::backspace);
		}
	}

	/** Typed characters from the stand-in client go to the focused text field. */
	public void typeText(String text) {
		this.focusedField().ifPresent(field -> text.chars().forEach(character -> field.type((char) character)));
	}

	private java.util.Optional<class_342> focusedField() {
		return this.children.stream()
			.filter(child -> child instanceof class_342 field && field.method_25370())
			.map(child -> (class_342) child)
			.findFirst();
	}
}
