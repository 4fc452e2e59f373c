/*
 * Shows a titled message in a word-wrapped, scrollable panel with a Done button that returns to
 * the parent screen. Setup creates the button and wraps the message once, and the button's
 * position anchors the panel's bottom edge. The scroll handler only moves a clamped target offset;
 * each render eases the drawn offset toward that target, then draws the lines that overlap a
 * clipped text area. The render, hit-test and scroll-limit methods each recompute the panel bounds
 * from the same constants, so those numbers must change together.
 */
package jaltavik.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

@Environment(EnvType.CLIENT)
public class ProfileMessageScreen extends class_437 {
	private static final int SCREEN_FRAME_INSET = 10;
	private static final int BUTTON_FRAME_PADDING = 2;
	private static final int LINE_HEIGHT = 12;
	/**
	 * One wheel step moves the target by 24 px, two lines of text, scaled by the reported vertical
	 * amount.
	 */
	private static final double SCROLL_PIXELS_PER_WHEEL = 24.0D;
	/**
	 * Rate of the exponential easing: at 60 frames per second the elapsed time is about 0.0167 s,
	 * so 1 - e^(-0.467), about 37%, of the remaining gap closes each frame.
	 */
	private static final double SCROLL_SMOOTHING_HZ = 28.0D;
	/**
	 * A gap this small snaps straight to the target so the easing ends instead of creeping
	 * forever.
	 */
	private static final double SCROLL_SETTLE_THRESHOLD = 0.01D;
	private static final int WINDOW_FILL_COLOR = 0x00000000;
	private static final int WINDOW_BORDER_COLOR = 0x8AFFFFFF;
	private static final int SECTION_FILL_COLOR = 0x76000000;
	private static final int SECTION_BORDER_COLOR = 0xAEFFFFFF;
	private static final int CONTROL_BORDER_COLOR = 0xCCFFFFFF;
	private static final int BUTTON_FILL_COLOR = 0x7E000000;
	private static final int BUTTON_HOVER_FILL_COLOR = 0x94000000;

	private final class_437 parent;
	private final class_2561 message;
	/**
	 * Null until setup runs; the panel-bound helpers then fall back to height - 52, which equals
	 * the button's y (height - 36) minus 16.
	 */
	private class_4185 doneButton;
	/**
	 * Empty until setup wraps the message, so a render before then draws no lines.
	 */
	private List<class_5481> wrappedLines = List.of();
	/**
	 * Offset actually drawn; it trails the target through the easing and is floored when used.
	 */
	private double scrollOffset;
	/**
	 * Set by the wheel and always clamped to the range from 0 to the maximum scroll offset.
	 */
	private double targetScrollOffset;
	/**
	 * Zero makes the easing snap to the target; setup seeds it so the first frame eases from the
	 * setup time.
	 */
	private long lastRenderTimeNanos;

	public ProfileMessageScreen(class_437 parent, class_2561 title, class_2561 message) {
		super(title);
		this.parent = parent;
		this.message = message;
	}

	@Override
	protected void method_25426() {
		// A 120 px wide button centred horizontally, 36 px above the bottom edge; its y sets where
		// the message panel ends.
		this.doneButton = this.method_37063(
			class_4185.method_46430(class_2561.method_43470("Done"), button -> this.method_25419())
				.method_46434(this.field_22789 / 2 - 60, this.field_22790 - 36, 120, 20)
				.method_46431()
		);
		// Scroll is reset after re-wrapping because the line count, and so the maximum offset, may
		// have changed.
		this.rebuildWrappedLines();
		this.scrollOffset = 0.0D;
		this.targetScrollOffset = 0.0D;
		this.lastRenderTimeNanos = System.nanoTime();
	}

	@Override
	public void method_25419() {
		if (this.field_22787 != null) {
			this.field_22787.method_1507(this.parent);
		}
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		// The wheel is consumed only over the panel and only when the content overflows; otherwise
		// the superclass handles it.
		if (this.isInsideMessagePanel(mouseX, mouseY) && this.maxScrollOffset() > 0.0D && verticalAmount != 0.0D) {
			// A positive amount scrolls toward the top: with the target at 30, amount 1 gives 6,
			// and a second step gives -18, clamped to 0.
			this.targetScrollOffset = this.clamp(this.targetScrollOffset - verticalAmount * SCROLL_PIXELS_PER_WHEEL, 0.0D, this.maxScrollOffset());
			return true;
		}

		return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// Easing runs before drawing so this frame already uses the updated offset.
		this.scrollOffset = this.animate(this.scrollOffset, this.targetScrollOffset);
		this.drawRoundedFrame(context, SCREEN_FRAME_INSET, 8, this.field_22789 - SCREEN_FRAME_INSET, this.field_22790 - 8, WINDOW_FILL_COLOR, WINDOW_BORDER_COLOR);

		int panelWidth = Math.min(440, this.field_22789 - 40);
		int panelLeft = this.field_22789 / 2 - panelWidth / 2;
		int panelRight = panelLeft + panelWidth;
		int panelTop = 32;
		int panelBottom = this.doneButton.method_46427() - 16;
		this.drawRoundedFrame(context, panelLeft, panelTop, panelRight, panelBottom, SECTION_FILL_COLOR, SECTION_BORDER_COLOR);

		context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, panelTop + 14, 0xFFFFFFFF);

		int textLeft = panelLeft + 10;
		int textRight = panelRight - 10;
		int textTop = panelTop + 36;
		int textBottom = panelBottom - 10;
		context.method_25294(textLeft, textTop, textRight, textBottom, 0x00000000);
		// Content begins at the top of the text area, shifted up by the whole-pixel scroll offset.
		int y = textTop - this.renderedScrollOffset();
		// Enables the clip to the text area, which must be disabled again after the loop so later
		// drawing is not clipped.
		context.method_44379(textLeft, textTop, textRight, textBottom);
		// Only draw lines that overlap the visible text area
		for (class_5481 line : this.wrappedLines) {
			// A line that is only partly below textTop is still drawn, because the test uses its
			// bottom edge (y + 12). The scissor clips it, and a line running past textBottom, to
			// the text area.
			if (y + LINE_HEIGHT >= textTop && y < textBottom) {
				// Each line is centred on the screen's middle column, not on the text area's left
				// edge.
				context.method_35719(this.field_22793, line, this.field_22789 / 2, y, 0xFFD0D0D0);
			}
			y += LINE_HEIGHT;
		}
		context.method_44380();

		// The hint appears only when there is something to scroll to.
		if (this.maxScrollOffset() > 0.0D) {
			context.method_27534(this.field_22793, class_2561.method_43470("Scroll for more"), this.field_22789 / 2, panelBottom - 8, 0xFFBEBEBE);
		}

		this.drawButtonChrome(context, this.doneButton, mouseX, mouseY);

		// The superclass draws last, so the widgets appear over the frames and text.
		super.method_25394(context, mouseX, mouseY, delta);
	}

	/**
	 * Wrap width is the panel width minus 30, kept at least 1; a 300 px wide screen gives a 260 px
	 * panel and a 230 px wrap width.
	 */
	private void rebuildWrappedLines() {
		int panelWidth = Math.min(440, this.field_22789 - 40);
		int wrapWidth = Math.max(1, panelWidth - 30);
		List<class_5481> rebuiltLines = new ArrayList<>();
		// Splits on any line-break sequence; the -1 limit keeps trailing empty pieces, so "a\n\nb"
		// yields a, blank, blank, blank, b.
		String[] paragraphs = this.message.getString().split("\\R", -1);
		for (int index = 0; index < paragraphs.length; index++) {
			String paragraph = paragraphs[index];
			if (paragraph.isEmpty()) {
				rebuiltLines.add(class_2561.method_43473().method_30937());
			} else {
				rebuiltLines.addAll(this.field_22793.method_1728(class_2561.method_43470(paragraph), wrapWidth));
			}

			// Blank line between paragraphs
			if (index < paragraphs.length - 1) {
				rebuiltLines.add(class_2561.method_43473().method_30937());
			}
		}
		// Stored as an immutable list.
		this.wrappedLines = List.copyOf(rebuiltLines);
	}

	private boolean isInsideMessagePanel(double mouseX, double mouseY) {
		int panelWidth = Math.min(440, this.field_22789 - 40);
		int panelLeft = this.field_22789 / 2 - panelWidth / 2;
		int panelRight = panelLeft + panelWidth;
		int panelTop = 32;
		int panelBottom = this.doneButton == null ? this.field_22790 - 52 : this.doneButton.method_46427() - 16;
		return mouseX >= panelLeft && mouseX < panelRight && mouseY >= panelTop && mouseY < panelBottom;
	}

	private double maxScrollOffset() {
		int panelTop = 32;
		int panelBottom = this.doneButton == null ? this.field_22790 - 52 : this.doneButton.method_46427() - 16;
		// Matches the render's text-area height: for height 240 the button sits at 204, the panel
		// bottom at 188, and 188 - 10 - 68 leaves 110; 20 lines (240 px) then allow 130 px of
		// scroll.
		int availableHeight = Math.max(1, panelBottom - 10 - (panelTop + 36));
		int contentHeight = this.wrappedLines.size() * LINE_HEIGHT;
		return Math.max(0.0D, contentHeight - availableHeight);
	}

	private int renderedScrollOffset() {
		// Floors to whole pixels and never returns a negative offset.
		return Math.max(0, (int) Math.floor(this.scrollOffset));
	}

	// Exponential smoothing toward the target, frame-rate independent
	private double animate(double current, double target) {
		long now = System.nanoTime();
		// A zero timestamp means no earlier frame, so the value jumps straight to the target.
		if (this.lastRenderTimeNanos == 0L) {
			this.lastRenderTimeNanos = now;
			return target;
		}

		// Elapsed time is clamped to 0–0.05 s, so after a long stall one frame closes at most
		// about 75% of the gap (1 - e^(-1.4)).
		double elapsedSeconds = Math.min(0.05D, Math.max(0.0D, (now - this.lastRenderTimeNanos) / 1_000_000_000.0D));
		this.lastRenderTimeNanos = now;
		double delta = target - current;
		if (Math.abs(delta) <= SCROLL_SETTLE_THRESHOLD) {
			return target;
		}

		double smoothing = 1.0D - Math.exp(-SCROLL_SMOOTHING_HZ * elapsedSeconds);
		return current + delta * smoothing;
	}

	private double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Draws a frame 2 px larger than the button on each side; the hover test uses that enlarged
	 * rectangle.
	 */
	static void drawButtonChrome(class_332 context, class_4185 button, int mouseX, int mouseY) {
		if (button == null) {
			return;
		}

		int left = button.method_46426() - BUTTON_FRAME_PADDING;
		int top = button.method_46427() - BUTTON_FRAME_PADDING;
		int right = button.method_46426() + button.method_25368() + BUTTON_FRAME_PADDING;
		int bottom = button.method_46427() + button.method_25364() + BUTTON_FRAME_PADDING;
		boolean hovered = mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
		int fillColor = hovered ? BUTTON_HOVER_FILL_COLOR : BUTTON_FILL_COLOR;
		drawRoundedFrame(context, left, top, right, bottom, fillColor, CONTROL_BORDER_COLOR);
	}

	static void drawRoundedFrame(
		class_332 context,
		int left,
		int top,
		int right,
		int bottom,
		int fillColor,
		int borderColor
	) {
		int width = right - left;
		int height = bottom - top;
		// A rectangle 3 px or less in either dimension gets a plain fill; larger ones get an inset
		// fill, edges stopping 2 px short of the corners, and a single diagonal pixel at each
		// corner.
		if (width <= 3 || height <= 3) {
			context.method_25294(left, top, right, bottom, fillColor);
			return;
		}

		context.method_25294(left + 1, top + 1, right - 1, bottom - 1, fillColor);
		context.method_25294(left + 2, top, right - 2, top + 1, borderColor);
		context.method_25294(left + 2, bottom - 1, right - 2, bottom, borderColor);
		context.method_25294(left, top + 2, left + 1, bottom - 2, borderColor);
		context.method_25294(right - 1, top + 2, right, bottom - 2, borderColor);
		context.method_25294(left + 1, top + 1, left + 2, top + 2, borderColor);
		context.method_25294(right - 2, top + 1, right - 1, top + 2, borderColor);
		context.method_25294(left + 1, bottom - 2, left + 2, bottom - 1, borderColor);
		context.method_25294(right - 2, bottom - 2, right - 1, bottom - 1, borderColor);
	}
}
