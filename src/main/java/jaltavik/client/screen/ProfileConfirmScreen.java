package jaltavik.client.screen;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * Asks a yes/no question. Yes hands true to the callback; No and method_25419 (Escape) hand false.
 * The callback decides which screen comes next, so this screen opens nothing itself.
 */
@Environment(EnvType.CLIENT)
public class ProfileConfirmScreen extends class_437 {
	private static final int SCREEN_FRAME_INSET = 10;
	private static final int BUTTON_HEIGHT = 20;
	private static final int BUTTON_GAP = 10;
	private static final int LINE_HEIGHT = 12;
	private static final int WINDOW_FILL_COLOR = 0x00000000;
	private static final int WINDOW_BORDER_COLOR = 0x8AFFFFFF;
	private static final int SECTION_FILL_COLOR = 0x76000000;
	private static final int SECTION_BORDER_COLOR = 0xAEFFFFFF;

	private final Consumer<Boolean> callback;
	private final class_2561 message;
	private final class_2561 yesText;
	private final class_2561 noText;
	private class_4185 yesButton;
	private class_4185 noButton;
	private List<class_5481> wrappedLines = List.of();

	public ProfileConfirmScreen(Consumer<Boolean> callback, class_2561 title, class_2561 message, class_2561 yesText, class_2561 noText) {
		super(title);
		this.callback = callback;
		this.message = message;
		this.yesText = yesText;
		this.noText = noText;
	}

	@Override
	protected void method_25426() {
		// Two buttons side by side, centered, each 110..170 wide with a 10 px gap. On a 427-wide
		// screen both are 170 wide: yes at x 38, no at x 218, both at y height - 36.
		int buttonWidth = Math.max(110, Math.min(170, (this.field_22789 - 64 - BUTTON_GAP) / 2));
		int buttonLeft = this.field_22789 / 2 - (buttonWidth * 2 + BUTTON_GAP) / 2;
		int buttonY = this.field_22790 - 36;

		this.yesButton = this.method_37063(
			class_4185.method_46430(this.yesText, button -> this.callback.accept(true))
				.method_46434(buttonLeft, buttonY, buttonWidth, BUTTON_HEIGHT)
				.method_46431()
		);
		this.noButton = this.method_37063(
			class_4185.method_46430(this.noText, button -> this.callback.accept(false))
				.method_46434(buttonLeft + buttonWidth + BUTTON_GAP, buttonY, buttonWidth, BUTTON_HEIGHT)
				.method_46431()
		);

		// The message is wrapped to the panel width minus 30, never less than 1. An empty message
		// gives no lines.
		int wrapWidth = Math.max(1, this.panelWidth() - 30);
		this.wrappedLines = this.message.getString().isEmpty() ? List.of() : this.field_22793.method_1728(this.message, wrapWidth);
	}

	@Override
	public void method_25419() {
		this.callback.accept(false);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		ProfileMessageScreen.drawRoundedFrame(context, SCREEN_FRAME_INSET, 8, this.field_22789 - SCREEN_FRAME_INSET, this.field_22790 - 8, WINDOW_FILL_COLOR, WINDOW_BORDER_COLOR);

		// Same panel as ProfileMessageScreen: from y 32 down to 16 above the buttons.
		int panelWidth = this.panelWidth();
		int panelLeft = this.field_22789 / 2 - panelWidth / 2;
		int panelRight = panelLeft + panelWidth;
		int panelTop = 32;
		int panelBottom = this.yesButton.method_46427() - 16;
		ProfileMessageScreen.drawRoundedFrame(context, panelLeft, panelTop, panelRight, panelBottom, SECTION_FILL_COLOR, SECTION_BORDER_COLOR);

		context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, panelTop + 14, 0xFFFFFFFF);

		// One centered line per 12 px; lines that would run past the panel are not drawn.
		int y = panelTop + 36;
		for (class_5481 line : this.wrappedLines) {
			if (y + LINE_HEIGHT > panelBottom - 6) {
				break;
			}
			context.method_35719(this.field_22793, line, this.field_22789 / 2, y, 0xFFD0D0D0);
			y += LINE_HEIGHT;
		}

		ProfileMessageScreen.drawButtonChrome(context, this.yesButton, mouseX, mouseY);
		ProfileMessageScreen.drawButtonChrome(context, this.noButton, mouseX, mouseY);

		super.method_25394(context, mouseX, mouseY, delta);
	}

	private int panelWidth() {
		return Math.min(440, this.field_22789 - 40);
	}
}
