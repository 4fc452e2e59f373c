/*
 * Lists saved profiles from ProfileStorage in a scrollable, searchable list and turns row clicks
 * into load, rename or delete flows. method_25426 fills allProfiles and computes the layout
 * fields, and applyFilter derives filteredProfiles from them; rendering, hit-testing and wheel
 * handling all read those same fields and the two scroll offsets. A load goes through a selection
 * screen, a confirmation and an optional resource-pack import before ProfileStorage.loadProfile
 * runs. applyProfileWithoutRestart then refreshes game options, resource packs and other mods'
 * configs in place. Config refresh works by reflection: named classes first, then classes found by
 * scanning the paths of every loaded mod, with that scan cached statically after its first run.
 */
package jaltavik.client.screen;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3283;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jaltavik.client.profile.ProfileStorage;

@Environment(EnvType.CLIENT)
public class ProfileListScreen extends class_437 {
    private static final Logger LOGGER = LoggerFactory.getLogger("profile_presets");
    private static final int LIST_WIDTH = 260;
    private static final int LIST_TOP = 58;
    private static final int LIST_PADDING = 6;
    private static final int ROW_HEIGHT = 32;
    private static final int DONE_BUTTON_WIDTH = 120;
    private static final int ACTION_ROW_BOTTOM_INSET = 34;
    private static final int SCROLLBAR_WIDTH = 4;
    private static final int SCROLLBAR_GAP = 4;
    private static final int SCROLLBAR_FRAME_PADDING = 1;
    /**
     * One wheel step of verticalAmount 1.0 moves the target offset 22 pixels, so two steps down
     * (verticalAmount -2.0) add 44 before the result is clamped to the scrollable range.
     */
    private static final double LIST_SCROLL_PIXELS_PER_WHEEL = 22.0;
    /**
     * Rate constant for the exponential easing in animate. At 60 frames per second, about 0.0167 s
     * each, a frame covers 1 - exp(-28 * 0.0167), roughly 37% of the remaining distance.
     */
    private static final double LIST_SCROLL_SMOOTHING_HZ = 28.0;
    /**
     * When the offset is within this many pixels of the target, animate returns the target
     * exactly, so scrolling comes to rest instead of creeping forever.
     */
    private static final double SCROLL_SETTLE_THRESHOLD = 0.01;
    private static final int SEARCH_SIDE_INSET = 18;
    private static final int LIST_TO_SEARCH_GAP = 22;
    private static final int SCREEN_FRAME_INSET = 10;
    private static final int BUTTON_FRAME_PADDING = 2;
    private static final int WINDOW_FILL_COLOR = 0x00000000;
    private static final int WINDOW_BORDER_COLOR = 0x8AFFFFFF;
    private static final int SECTION_FILL_COLOR = 0x76000000;
    private static final int SECTION_BORDER_COLOR = 0xAEFFFFFF;
    private static final int ROW_FILL_COLOR = 0x87101010;
    private static final int ROW_HOVER_FILL_COLOR = 0xA2121212;
    private static final int ROW_BORDER_COLOR = 0x96DDDDDD;
    private static final int ROW_HOVER_BORDER_COLOR = 0xD6FFFFFF;
    private static final int CONTROL_FILL_COLOR = 0x7A000000;
    private static final int CONTROL_BORDER_COLOR = 0xCCFFFFFF;
    private static final int BUTTON_FILL_COLOR = 0x7E000000;
    private static final int BUTTON_HOVER_FILL_COLOR = 0x94000000;
    private static final int SCROLLBAR_TRACK_FILL_COLOR = 0x00000000;
    private static final int SCROLLBAR_TRACK_IDLE_BORDER_COLOR = 0xFFFFFFFF;
    private static final int SCROLLBAR_TRACK_ACTIVE_BORDER_COLOR = 0xFFFFFFFF;
    private static final int SCROLLBAR_THUMB_COLOR = 0xFFFFFFFF;
    private static final int SCROLLBAR_THUMB_IDLE_COLOR = 0xFFFFFFFF;

    /**
     * Method names tried on each reflected class, in this order. Within one class and one pass,
     * each distinct signature is invoked at most once. A class that has both reload and load
     * therefore gets both, with reload first.
     */
    private static final List<String> GENERIC_RELOAD_METHOD_ORDER = List.of(
        "reload",
        "load",
        "reloadConfig",
        "loadConfig",
        "loadFromDisk",
        "readConfig",
        "read",
        "loadHook",
        "refresh",
        "apply"
    );

    /**
     * Candidate class names tried one after another by reloadJaltaVikConfigs. Names that fail to
     * resolve add 0 and are not logged.
     */
    private static final List<String> KNOWN_AMBIENCE_CONFIG_CLASSES = List.of(
        "jaltavik.client.config.AmbienceConfigManager",
        "jaltavik.client.ambience.config.AmbienceConfigManager",
        "jaltavik.client.config.ambience.AmbienceConfigManager"
    );

    /**
     * Candidate class names tried by reloadJaltaVikConfigs before the ambience list, using the
     * same static method names as GENERIC_RELOAD_METHOD_ORDER.
     */
    private static final List<String> KNOWN_JALTAVIK_CUSTOMIZATION_CLASSES = List.of(
        "jaltavik.ConfigManager",
        "jaltavik.client.config.ConfigManager",
        "jaltavik.client.customization.ConfigManager",
        "tostraights.ConfigManager",
        "tostraights.client.config.ConfigManager",
        "tostraights.client.customization.ConfigManager"
    );

    /**
     * Shared by all instances of this screen. It stays null until discoverGenericReloadHooks
     * finishes its first scan, then holds an immutable list, which may be empty, for the rest of
     * the process. volatile lets the unlocked first read in the double-checked lookup see a fully
     * built list.
     */
    private static volatile List<ReflectiveReloadHook> genericReloadHooks;

    /**
     * Screen handed back to method_1507 when this one closes, passed on to the rename screen, and
     * given to the fresh list screen built after a delete.
     */
    private final class_437 parent;
    /**
     * Every profile read during the last method_25426 call, in the order
     * ProfileStorage.listProfiles returned them.
     */
    private final List<ProfileStorage.ProfileDetails> allProfiles = new ArrayList<>();
    /**
     * The subset of allProfiles whose names contain the search query. Row drawing, hit-testing and
     * scroll limits all index into this list, never into allProfiles.
     */
    private final List<ProfileStorage.ProfileDetails> filteredProfiles = new ArrayList<>();

    private class_342 searchField;
    private class_4185 doneButton;
    /**
     * Stays empty unless listing profiles failed. getEmptyListMessage gives it priority over the
     * normal empty-list text.
     */
    private class_2561 statusText = class_2561.method_43473();
    private int listLeft;
    private int listRight;
    private int listBottom;
    /**
     * Number of whole rows that fit in the viewport, at least 1. drawListBox draws up to two more
     * rows than this so partly scrolled rows at the top and bottom are covered.
     */
    private int visibleRows;
    /**
     * Offset actually used for drawing and hit-testing, eased toward targetScrollOffset once per
     * frame by method_25394.
     */
    private double scrollOffset;
    /**
     * Where the wheel has asked the list to be, in pixels, kept within 0 and maxScrollOffset.
     */
    private double targetScrollOffset;
    /**
     * Time of the previous animate step in nanoseconds, used to make the easing independent of
     * frame rate. A value of 0 makes animate jump straight to the target.
     */
    private long lastRenderTimeNanos;
    /**
     * Top and bottom of the 20-pixel search box. The text widget itself is only 9 pixels tall and
     * is centred inside this frame.
     */
    private int searchFrameTop;
    private int searchFrameBottom;

    public ProfileListScreen(class_437 parent) {
        super(class_2561.method_43470("Load Profile"));
        this.parent = parent;
    }

    /**
     * Rebuilds all screen state from scratch on each call, so the profile list, status text and
     * scroll position never carry over from a previous layout.
     */
    protected void method_25426() {
        this.allProfiles.clear();
        this.filteredProfiles.clear();
        this.statusText = class_2561.method_43473();
        this.scrollOffset = 0.0;
        this.targetScrollOffset = 0.0;
        this.lastRenderTimeNanos = System.nanoTime();
        // Defaults to an empty list so a failed listing still produces a valid, empty screen whose
        // message comes from statusText.
        List<String> profileNames = List.of();
        try {
            profileNames = ProfileStorage.listProfiles();
        } catch (IOException exception) {
            this.statusText = class_2561.method_43470("Could not read saved profiles.");
        }

        // Each name is read individually through readProfileDetails, so one unreadable profile
        // shows up with no tags instead of aborting the whole list.
        for (String profileName : profileNames) {
            this.allProfiles.add(this.readProfileDetails(profileName));
        }

        // Worked layout with field_22789 = 427 and field_22790 = 240: listWidth = min(260, 403) =
        // 260, doneY = 206, searchY = 176, searchWidth = max(120, 224) = 224, listBottom =
        // max(102, 154) = 154, and visibleRows = (154 - 58 - 12) / 32 = 2.
        int listWidth = Math.min(LIST_WIDTH, this.field_22789 - 24);
        int doneY = this.field_22790 - ACTION_ROW_BOTTOM_INSET;
        int searchHeight = 20;
        int searchY = doneY - 30;
        // Keeps the search box at least 120 pixels wide even when a narrow list would make it
        // smaller. It is centred independently of the list.
        int searchWidth = Math.max(120, listWidth - SEARCH_SIDE_INSET * 2);
        int searchLeft = this.field_22789 / 2 - searchWidth / 2;
        this.listLeft = this.field_22789 / 2 - listWidth / 2;
        this.listRight = this.listLeft + listWidth;
        // The floor of 102 stops the list box from collapsing or inverting when little vertical
        // room is left above the search box.
        this.listBottom = Math.max(102, searchY - LIST_TO_SEARCH_GAP);
        this.visibleRows = Math.max(1, (this.listBottom - LIST_TOP - LIST_PADDING * 2) / ROW_HEIGHT);
        this.searchFrameTop = searchY;
        this.searchFrameBottom = searchY + searchHeight;
        int searchTextHeight = 9;
        // Centres the 9-pixel text widget in the 20-pixel frame: (20 - 9) / 2 = 5, so the text
        // starts 5 pixels below searchFrameTop.
        int searchTextY = this.searchFrameTop + Math.max(0, (searchHeight - searchTextHeight) / 2);
        this.searchField = new class_342(this.field_22793, searchLeft, searchTextY, searchWidth, searchTextHeight, class_2561.method_43470("Search Profiles"));
        this.searchField.method_1880(64);
        // applyFilter is registered here so every change to the search text refilters the list and
        // re-clamps the scroll offsets.
        this.searchField.method_1863(this::applyFilter);
        this.searchField.method_1858(false);
        this.searchField.method_1888(true);
        this.searchField.method_1868(0xFFFFFFFF);
        this.searchField.method_47404(class_2561.method_43470("Search Profiles"));
        this.method_37063(this.searchField);
        // Runs the filter once by hand, because filteredProfiles was cleared above and the
        // registered callback only fires on later text changes.
        this.applyFilter(this.searchField.method_1882());

        this.doneButton = this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Done"), button -> this.method_25419())
                .method_46434(this.field_22789 / 2 - DONE_BUTTON_WIDTH / 2, doneY, DONE_BUTTON_WIDTH, 20)
                .method_46431()
        );
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        int button = click.method_74245();
        int hoveredIndex = this.getHoveredProfileIndex(mouseX, mouseY);
        if (hoveredIndex >= 0) {
            ProfileStorage.ProfileDetails details = this.filteredProfiles.get(hoveredIndex);
            if (button == 0) {
                this.promptLoad(details);
                return true;
            }

            if (button == 2) {
                this.promptRename(details.name());
                return true;
            }

            if (button == 1) {
                this.promptDelete(details.name());
                return true;
            }
        }

        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (this.isInsideList(mouseX, mouseY) && this.maxScrollOffset() > 0.0D && verticalAmount != 0.0D) {
            double previous = this.targetScrollOffset;
            this.targetScrollOffset = this.clamp(this.targetScrollOffset - verticalAmount * LIST_SCROLL_PIXELS_PER_WHEEL, 0.0D, this.maxScrollOffset());
            // Reports the event as handled only if the clamped target actually moved. At the top
            // or bottom limit it returns false even though the pointer is over the list.
            return Math.abs(this.targetScrollOffset - previous) > 0.01D;
        } else {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
    }

    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Advances the scroll animation once per frame before anything is drawn, so rows and
        // scrollbar use the same offset in this frame.
        this.scrollOffset = this.animate(this.scrollOffset, this.targetScrollOffset);
        this.drawRoundedFrame(context, SCREEN_FRAME_INSET, 8, this.field_22789 - SCREEN_FRAME_INSET, this.field_22790 - 8, WINDOW_FILL_COLOR, WINDOW_BORDER_COLOR);
        context.method_27534(this.field_22793, this.method_25440(), this.field_22789 / 2, 14, 0xFFFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470("Left click = Load, Middle click = Rename, Right click = Delete"), this.field_22789 / 2, 30, 0xFFE0E0E0);
        context.method_27535(this.field_22793, class_2561.method_43470("Saved Profiles"), this.listLeft + 2, 46, 0xFFFFFFFF);
        this.drawListBox(context, mouseX, mouseY);
        this.drawRoundedFrame(context, this.searchField.method_46426() - 2, this.searchFrameTop - 2, this.searchField.method_46426() + this.searchField.method_25368() + 2, this.searchFrameBottom + 2, CONTROL_FILL_COLOR, CONTROL_BORDER_COLOR);
        context.method_27535(this.field_22793, class_2561.method_43470("Search"), this.searchField.method_46426() + 2, this.searchFrameTop - 12, 0xFFFFFFFF);
        this.drawButtonChrome(context, this.doneButton, mouseX, mouseY);
        // The super call comes after the custom frames, so anything it draws lands on top of them.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    private void drawListBox(class_332 context, int mouseX, int mouseY) {
        // Left edge of the scrollbar lane. The section fill stops here, so the lane behind the
        // scrollbar stays unfilled.
        int scrollbarLaneLeft = this.listRight - LIST_PADDING - SCROLLBAR_WIDTH - SCROLLBAR_GAP;
        this.drawRoundedFrame(context, this.listLeft, LIST_TOP, this.listRight, this.listBottom, 0, SECTION_BORDER_COLOR);
        context.method_25294(this.listLeft + 1, LIST_TOP + 1, scrollbarLaneLeft, this.listBottom - 1, SECTION_FILL_COLOR);
        this.drawScrollBar(context);
        if (this.filteredProfiles.isEmpty()) {
            class_2561 message = class_2561.method_43470(this.getEmptyListMessage());
            context.method_27534(this.field_22793, message, this.field_22789 / 2, LIST_TOP + (this.listBottom - LIST_TOP) / 2 - 4, 0xFFFFFFFF);
        } else {
            int rowLeft = this.listLeft + LIST_PADDING;
            int rowRight = this.listRight - LIST_PADDING - SCROLLBAR_WIDTH - SCROLLBAR_GAP;
            int viewportTop = LIST_TOP + LIST_PADDING;
            int viewportBottom = this.listBottom - LIST_PADDING;
            // Converts the fractional scroll offset to whole pixels. Worked example: offset 40.7
            // gives 40, so firstIndex = 40 / 32 = 1 and rowStartY = viewportTop - 8, which leaves
            // the top 8 pixels of row 1 above the viewport.
            int pixelScrollOffset = this.renderedScrollOffset();
            int firstIndex = pixelScrollOffset / ROW_HEIGHT;
            int rowStartY = viewportTop - pixelScrollOffset % ROW_HEIGHT;
            // The row loop is bracketed by method_44379 with the viewport rectangle and the
            // matching method_44380 below. The two calls must stay paired, and rows drawn between
            // them may extend past the viewport.
            context.method_44379(rowLeft, viewportTop, rowRight, viewportBottom);

            // Walks at most visibleRows + 2 rows starting at firstIndex, stopping early at the end
            // of filteredProfiles, which covers one partly hidden row at each edge.
            for(int row = 0; row <= this.visibleRows + 1 && firstIndex + row < this.filteredProfiles.size(); ++row) {
                ProfileStorage.ProfileDetails details = this.filteredProfiles.get(firstIndex + row);
                int rowTop = rowStartY + row * ROW_HEIGHT;
                // Each row is drawn 4 pixels shorter than ROW_HEIGHT, leaving a gap between rows.
                // getHoveredProfileIndex uses the same 28-pixel height for its test.
                int rowBottom = rowTop + ROW_HEIGHT - 4;
                // Skips rows lying entirely outside the viewport, such as the extra trailing row
                // when the offset is a whole multiple of ROW_HEIGHT.
                if (rowBottom > viewportTop && rowTop < viewportBottom) {
                    boolean hovered = mouseX >= rowLeft && mouseX < rowRight && mouseY >= rowTop && mouseY < rowBottom;
                    int rowFillColor = hovered ? ROW_HOVER_FILL_COLOR : ROW_FILL_COLOR;
                    int rowBorderColor = hovered ? ROW_HOVER_BORDER_COLOR : ROW_BORDER_COLOR;
                    this.drawRoundedFrame(context, rowLeft, rowTop, rowRight, rowBottom, rowFillColor, rowBorderColor);
                    // Both text lines are trimmed to the row width minus 8, matching the 4-pixel
                    // text inset on each side.
                    String profileName = this.trimToWidth(details.name(), rowRight - rowLeft - 8);
                    String summary = this.trimToWidth(this.buildSummary(details), rowRight - rowLeft - 8);
                    context.method_27535(this.field_22793, class_2561.method_43470(profileName), rowLeft + 4, rowTop + 4, 0xFFFFFFFF);
                    context.method_27535(this.field_22793, class_2561.method_43470(summary), rowLeft + 4, rowTop + 16, 0xFFCACACA);
                }
            }

            context.method_44380();
        }
    }

    private void drawScrollBar(class_332 context) {
        // The track sits at the right edge of the list, inside its padding. Its vertical span
        // equals the row viewport, so thumb proportions match the scrollable content.
        int trackLeft = this.listRight - LIST_PADDING - SCROLLBAR_WIDTH;
        int trackRight = trackLeft + SCROLLBAR_WIDTH;
        int trackTop = LIST_TOP + LIST_PADDING;
        int trackBottom = this.listBottom - LIST_PADDING;
        int trackHeight = Math.max(1, trackBottom - trackTop);
        double maxOffset = this.maxScrollOffset();
        boolean canScroll = maxOffset > 0.0D;
        int viewportHeight = Math.max(1, this.listBottom - LIST_TOP - LIST_PADDING * 2);
        // Content height is never smaller than the viewport, so the viewport-to-content ratio used
        // for the thumb size never exceeds 1.
        int contentHeight = Math.max(viewportHeight, this.filteredProfiles.size() * ROW_HEIGHT);
        int frameLeft = trackLeft - SCROLLBAR_FRAME_PADDING;
        int frameRight = trackRight + SCROLLBAR_FRAME_PADDING;
        int frameTop = trackTop - SCROLLBAR_FRAME_PADDING;
        int frameBottom = trackBottom + SCROLLBAR_FRAME_PADDING;
        int borderColor = canScroll ? SCROLLBAR_TRACK_ACTIVE_BORDER_COLOR : SCROLLBAR_TRACK_IDLE_BORDER_COLOR;
        // These four fills draw a one-pixel rectangular outline around the track: top, bottom,
        // left and right edges in turn.
        context.method_25294(frameLeft, frameTop, frameRight, frameTop + 1, borderColor);
        context.method_25294(frameLeft, frameBottom - 1, frameRight, frameBottom, borderColor);
        context.method_25294(frameLeft, frameTop + 1, frameLeft + 1, frameBottom - 1, borderColor);
        context.method_25294(frameRight - 1, frameTop + 1, frameRight, frameBottom - 1, borderColor);
        int thumbHeight;
        int thumbTop;
        // When nothing can scroll, the thumb fills the whole track, and maxOffset is never used as
        // a divisor.
        if (!canScroll) {
            thumbHeight = trackHeight;
            thumbTop = trackTop;
        } else {
            // Worked example with 5 profiles and an 84-pixel track: thumbHeight = round(84 * 84 /
            // 160) = 44 (never below 14), thumbTravel = 40, and with scrollOffset 38 of a maximum
            // 76 the thumb starts 20 pixels down the track.
            thumbHeight = Math.max(14, (int)Math.round(trackHeight * ((double)viewportHeight / contentHeight)));
            int thumbTravel = Math.max(0, trackHeight - thumbHeight);
            thumbTop = trackTop + (int)Math.floor(this.scrollOffset / maxOffset * thumbTravel);
        }

        int thumbBottom = thumbTop + thumbHeight;
        context.method_25294(trackLeft, thumbTop, trackRight, thumbBottom, canScroll ? SCROLLBAR_THUMB_COLOR : SCROLLBAR_THUMB_IDLE_COLOR);
    }

    /**
     * Asks ProfileStorage which saved parts this profile has. If none is enabled the user gets a
     * message screen; otherwise a selection screen whose callback carries the chosen selection,
     * and the screen to return to, into promptLoadConfirmation.
     */
    private void promptLoad(ProfileStorage.ProfileDetails profileDetails) {
        if (this.field_22787 != null) {
            ProfileStorage.LoadSelection selection = ProfileStorage.loadAllSaved(profileDetails);
            if (!selection.anyEnabled()) {
                this.field_22787.method_1507(new ProfileMessageScreen(this, class_2561.method_43470("Nothing To Load"), class_2561.method_43470("This profile does not contain any supported saved options.")));
            } else {
                this.field_22787.method_1507(new ProfileLoadSelectionScreen(this, profileDetails, (returnScreen, selected) -> this.promptLoadConfirmation(returnScreen, profileDetails, selected)));
            }
        }
    }

    private void promptLoadConfirmation(class_437 returnScreen, ProfileStorage.ProfileDetails profileDetails, ProfileStorage.LoadSelection selection) {
        if (this.field_22787 != null) {
            // A null selection is treated the same as one with nothing enabled, so the user sees
            // the Nothing Selected message instead of a confirmation.
            if (selection != null && selection.anyEnabled()) {
                // Cancel returns to the screen the selection came from. Load continues to the
                // resource-pack step with the same returnScreen, which every later message screen
                // also returns to.
                this.field_22787.method_1507(new ProfileConfirmScreen(confirmed -> {
                    if (!confirmed) {
                        this.field_22787.method_1507(returnScreen);
                    } else {
                        this.promptResourcePackImport(returnScreen, profileDetails, selection);
                    }

                }, class_2561.method_43470("Load Profile?"), class_2561.method_43470(profileDetails.name()), class_2561.method_43470("Load"), class_2561.method_43470("CANCEL")));
            } else {
                this.field_22787.method_1507(new ProfileMessageScreen(returnScreen, class_2561.method_43470("Nothing Selected"), class_2561.method_43470("Enable at least one saved option before loading this profile.")));
            }
        }
    }

    /**
     * Resource-pack import is offered only when packs are part of the selection and ProfileStorage
     * reports missing packs. Every other path, including a failed check, continues straight to the
     * load.
     */
    private void promptResourcePackImport(class_437 returnScreen, ProfileStorage.ProfileDetails profileDetails, ProfileStorage.LoadSelection selection) {
        if (this.field_22787 != null) {
            if (!selection.loadResourcePacks()) {
                this.continuePreparedLoad(returnScreen, profileDetails, selection);
            } else {
                List<String> missingPackIds;
                try {
                    missingPackIds = ProfileStorage.readImportableMissingResourcePackIds(profileDetails.name());
                } catch (IOException exception) {
                    // Failing to check for missing packs is logged but does not block the load; it
                    // proceeds as if nothing were missing.
                    LOGGER.warn("Failed checking saved resource packs for {}", profileDetails.name(), exception);
                    this.continuePreparedLoad(returnScreen, profileDetails, selection);
                    return;
                }

                if (missingPackIds.isEmpty()) {
                    this.continuePreparedLoad(returnScreen, profileDetails, selection);
                } else {
                    int missingPackCount = missingPackIds.size();
                    // Pluralises the prompt: 1 gives "1 saved resource pack", 3 gives "3 saved
                    // resource packs".
                    String suffix = missingPackCount == 1 ? "" : "s";
                    this.field_22787.method_1507(new ProfileConfirmScreen(confirmed -> {
                        // Only the Import choice copies packs. An import failure shows Import
                        // Failed and stops the whole load, while Skip falls through to
                        // continuePreparedLoad without importing.
                        if (confirmed) {
                            try {
                                ProfileStorage.importSavedResourcePacks(profileDetails.name(), missingPackIds);
                            } catch (IOException importException) {
                                String reason = importException.getMessage() == null ? "Unknown error." : importException.getMessage();
                                this.field_22787.method_1507(new ProfileMessageScreen(returnScreen, class_2561.method_43470("Import Failed"), class_2561.method_43470("Could not import saved resource packs for \"" + profileDetails.name() + "\". " + reason)));
                                return;
                            }
                        }

                        this.continuePreparedLoad(returnScreen, profileDetails, selection);
                    }, class_2561.method_43470("Import Resource Packs?"), class_2561.method_43470("This profile is missing " + missingPackCount + " saved resource pack" + suffix + " in your Resource Packs folder. Import them before loading?"), class_2561.method_43470("Import"), class_2561.method_43470("Skip")));
                }
            }
        }
    }

    private void continuePreparedLoad(class_437 returnScreen, ProfileStorage.ProfileDetails profileDetails, ProfileStorage.LoadSelection selection) {
        this.performProfileLoad(returnScreen, profileDetails, selection);
    }

    /**
     * Any exception from loadProfile or from the in-place apply ends on a Load Failed message
     * naming the profile. A null exception message is shown as "Unknown error.".
     */
    private void performProfileLoad(class_437 returnScreen, ProfileStorage.ProfileDetails profileDetails, ProfileStorage.LoadSelection selection) {
        if (this.field_22787 != null) {
            String profileName = profileDetails.name();

            try {
                ProfileStorage.loadProfile(profileName, selection);
                this.applyProfileWithoutRestart(returnScreen, profileDetails, selection);
            } catch (Exception exception) {
                String reason = exception.getMessage() == null ? "Unknown error." : exception.getMessage();
                this.field_22787.method_1507(new ProfileMessageScreen(returnScreen, class_2561.method_43470("Load Failed"), class_2561.method_43470("Could not load profile \"" + profileName + "\". " + reason)));
            }

        }
    }

    /**
     * Works in two phases. Options, resource packs and the non-generic config reloads run now, in
     * a try block whose failures are only logged. completeProfileApply then runs either
     * immediately, or after the resource reload future settles when the enabled pack set changed.
     */
    private void applyProfileWithoutRestart(class_437 returnScreen, ProfileStorage.ProfileDetails profileDetails, ProfileStorage.LoadSelection selection) {
        if (this.field_22787 != null) {
            class_310 minecraft = this.field_22787;
            String profileName = profileDetails.name();
            boolean shouldReloadConfigs = selection.loadConfig();
            boolean hasOptions = selection.loadOptions();
            boolean hasKeybinds = selection.loadKeybinds();
            boolean hasOptionChanges = hasOptions || hasKeybinds;
            boolean hasSavedResourcePacks = selection.loadResourcePacks();
            // Read before anything is reloaded, and only when configs are part of the selection.
            // It ends up listed in every result message.
            List<String> missingConfigTargets = this.readMissingConfigTargets(profileName, shouldReloadConfigs);
            boolean shouldReloadResources = false;

            try {
                // Options and keybinds share one flag, so selecting either one triggers the same
                // method_1636 and method_15993 calls.
                if (hasOptionChanges) {
                    minecraft.field_1690.method_1636();
                    minecraft.method_15993();
                }

                if (hasSavedResourcePacks) {
                    // A true result means the enabled pack set really changed. Only then are
                    // options saved here and the resource reload below started.
                    shouldReloadResources = this.applySavedResourcePacks(profileName, minecraft);
                    if (shouldReloadResources) {
                        minecraft.field_1690.method_1640();
                    }
                }

                // First config pass, without the generic scan. The generic hooks run only in
                // completeProfileApply and the deferred passes.
                this.reloadKnownModConfigs(profileName, shouldReloadConfigs, false);
                if (hasOptionChanges || hasSavedResourcePacks) {
                    minecraft.field_1690.method_1640();
                }

                if (hasOptionChanges) {
                    minecraft.field_1690.method_1640();
                }
            } catch (Exception exception) {
                LOGGER.warn("Profile apply pre-reload step failed for {}", profileName, exception);
            }

            // With no pack change, completion happens synchronously and resolution refresh follows
            // hasOptionChanges. After a pack reload it is forced to true.
            if (!shouldReloadResources) {
                this.completeProfileApply(returnScreen, profileName, minecraft, shouldReloadConfigs, hasOptionChanges, missingConfigTargets);
            } else {
                // The completion callback is handed back through minecraft.execute, so the message
                // screen and the config reloads run on the client's executor rather than on
                // whatever thread completes the future.
                minecraft.method_1521().whenComplete((unused, throwable) -> {
                    minecraft.execute(() -> {
                        // A failed resource reload skips completeProfileApply entirely, so the
                        // generic config pass and the deferred reloads do not run on that path.
                        if (throwable != null) {
                            minecraft.method_1507(new ProfileMessageScreen(returnScreen, class_2561.method_43470("Reload Needed"), class_2561.method_43470(this.buildLoadMessage("Loaded \"" + profileName + "\", but some resources failed to refresh. Restart Minecraft to fully apply changes.", missingConfigTargets))));
                        } else {
                            this.completeProfileApply(returnScreen, profileName, minecraft, shouldReloadConfigs, true, missingConfigTargets);
                        }

                    });
                });
            }
        }
    }

    /**
     * Runs the config pass that includes the generic hooks, optionally calls method_15993, then
     * shows Profile Loaded. Any Throwable here is logged and replaced with a Profile Loaded With
     * Warnings message, so the user always leaves with a message screen.
     */
    private void completeProfileApply(class_437 returnScreen, String profileName, class_310 minecraft, boolean shouldReloadConfigs, boolean refreshResolution, List<String> missingConfigTargets) {
        try {
            this.reloadKnownModConfigs(profileName, shouldReloadConfigs, true);
            if (refreshResolution) {
                minecraft.method_15993();
            }

            minecraft.method_1507(new ProfileMessageScreen(returnScreen, class_2561.method_43470("Profile Loaded"), class_2561.method_43470(this.buildLoadMessage("Loaded \"" + profileName + "\" without restarting.", missingConfigTargets))));
            // Two further full passes are queued, one second and three seconds after this point,
            // and each repeats the generic scan's invocations.
            if (shouldReloadConfigs) {
                // Some mods load their config lazily, so reload again a little later.
                this.scheduleDeferredConfigReload(profileName, minecraft, 1);
                this.scheduleDeferredConfigReload(profileName, minecraft, 3);
            }
        } catch (Throwable error) {
            LOGGER.error("Profile post-reload step failed for {}", profileName, error);
            minecraft.method_1507(new ProfileMessageScreen(returnScreen, class_2561.method_43470("Profile Loaded With Warnings"), class_2561.method_43470(this.buildLoadMessage("Loaded \"" + profileName + "\", but some configs may require restart.", missingConfigTargets))));
        }

    }

    /**
     * The delay runs on CompletableFuture's delayed executor, and the reload itself is handed to
     * minecraft.execute. Failures are logged at debug level only, so a failing late pass stays
     * quiet.
     */
    private void scheduleDeferredConfigReload(String profileName, class_310 minecraft, int delaySeconds) {
        CompletableFuture.delayedExecutor(delaySeconds, TimeUnit.SECONDS).execute(() -> {
            minecraft.execute(() -> {
                try {
                    this.reloadKnownModConfigs(profileName, true, true);
                } catch (Throwable error) {
                    LOGGER.debug("Deferred config reload pass failed for {} after {}s", profileName, delaySeconds, error);
                }

            });
        });
    }

    /**
     * Enables the profile's saved resource packs on top of the current ones and
     * returns whether the enabled set changed.
     */
    private boolean applySavedResourcePacks(String profileName, class_310 minecraft) {
        List<String> savedPackIds;
        try {
            savedPackIds = ProfileStorage.readSavedActiveResourcePackIds(profileName);
        } catch (IOException exception) {
            LOGGER.warn("Failed reading saved resource packs for {}", profileName, exception);
            return false;
        }

        // An empty saved list leaves the current packs untouched and reports no change, so no
        // resource reload is started.
        if (savedPackIds.isEmpty()) {
            return false;
        } else {
            // Insertion-ordered sets keep the packs already enabled first and append saved ones
            // after them. Example: enabled [a, b] and saved [c, a] give desired [a, b, c].
            LinkedHashSet<String> requested = new LinkedHashSet<>(savedPackIds);
            LinkedHashSet<String> beforeEnabled = minecraft.field_1690.field_1887 == null ? new LinkedHashSet<>() : new LinkedHashSet<>(minecraft.field_1690.field_1887);
            LinkedHashSet<String> beforeIncompatible = minecraft.field_1690.field_1846 == null ? new LinkedHashSet<>() : new LinkedHashSet<>(minecraft.field_1690.field_1846);
            LinkedHashSet<String> desiredEnabled = new LinkedHashSet<>(beforeEnabled);
            desiredEnabled.addAll(requested);
            class_3283 packManager = minecraft.method_1520();
            // The manager receives the desired ids, and what it reports back through method_29210
            // is what gets written to field_1887. Ids the manager does not keep therefore never
            // end up stored.
            packManager.method_14445();
            packManager.method_14447(desiredEnabled);
            LinkedHashSet<String> enabledIds = new LinkedHashSet<>(packManager.method_29210());
            minecraft.field_1690.field_1887 = new ArrayList<>(enabledIds);
            // The incompatible list is cut down to ids that are still enabled, so it never names a
            // pack outside the new enabled list.
            beforeIncompatible.retainAll(enabledIds);
            minecraft.field_1690.field_1846 = new ArrayList<>(beforeIncompatible);
            // LinkedHashSet equality ignores order, so reordering existing packs alone does not
            // count as a change; only adding or losing an id does.
            return !beforeEnabled.equals(enabledIds);
        }
    }

    /**
     * Calls every reloader in a fixed order and sums their counts. The total is only used for the
     * info log, and nothing runs when configs were not selected. includeGenericHooks is false in
     * the pre-reload pass and true afterwards.
     */
    private void reloadKnownModConfigs(String profileName, boolean shouldReloadConfigs, boolean includeGenericHooks) {
        if (shouldReloadConfigs) {
            int reloadCount = 0;
            reloadCount += this.reloadAutoConfigHolders();
            if (this.reloadForgeConfigTracker()) {
                ++reloadCount;
            }

            if (this.reloadMidnightConfigInstances()) {
                ++reloadCount;
            }

            if (this.reloadSodiumConfig()) {
                ++reloadCount;
            }

            if (this.reloadSodiumExtraConfig()) {
                ++reloadCount;
            }

            if (this.reloadInventoryHudConfig()) {
                ++reloadCount;
            }

            reloadCount += this.reloadCookeyModConfig();
            reloadCount += this.reloadWalksyCrosshairConfig();
            reloadCount += this.reloadWalksyCustomHitboxesConfig();
            reloadCount += this.reloadWalksyShieldStatusConfig();
            reloadCount += this.reloadCustomCrosshairConfig();
            reloadCount += this.reloadJaltaVikConfigs();
            // Mods whose id or display name contains a keyword get a broad rescan and reload. A
            // mod matching keywords from two of these three calls is processed once per matching
            // call.
            reloadCount += this.reloadModsMatchingKeywords(List.of("inventoryhud"));
            reloadCount += this.reloadModsMatchingKeywords(List.of("cookey", "creamy"));
            reloadCount += this.reloadModsMatchingKeywords(List.of("jaltavik", "customization"));
            if (includeGenericHooks) {
                reloadCount += this.reloadGenericConfigHooks();
            }

            if (reloadCount > 0) {
                LOGGER.info("Reloaded {} runtime config hook(s) for profile {}", reloadCount, profileName);
            }

        }
    }

    /**
     * Uses the cached hook list, scanning on first use, and sums the invocations made for each
     * class.
     */
    private int reloadGenericConfigHooks() {
        List<ReflectiveReloadHook> hooks = this.discoverGenericReloadHooks();
        if (hooks.isEmpty()) {
            return 0;
        } else {
            int invoked = 0;

            for (ReflectiveReloadHook hook : hooks) {
                invoked += this.invokeReflectiveHook(hook);
            }

            return invoked;
        }
    }

    /**
     * Reads the static configInstances map of the MidnightConfig class and calls the public
     * no-argument loadValuesFromJson on every non-null value. A failing instance is logged and
     * skipped, and the result is true if at least one succeeded.
     */
    private boolean reloadMidnightConfigInstances() {
        try {
            Class<?> midnightConfigClass = Class.forName("eu.midnightdust.lib.config.MidnightConfig");
            Field instancesField = midnightConfigClass.getDeclaredField("configInstances");
            instancesField.setAccessible(true);
            Object instancesValue = instancesField.get(null);
            if (!(instancesValue instanceof Map)) {
                return false;
            } else {
                Map<?, ?> instances = (Map<?, ?>)instancesValue;
                if (instances.isEmpty()) {
                    return false;
                } else {
                    int reloaded = 0;

                    for (Object instance : instances.values()) {
                        if (instance == null) {
                            continue;
                        }

                        try {
                            Method loadValuesFromJson = instance.getClass().getMethod("loadValuesFromJson");
                            loadValuesFromJson.invoke(instance);
                            ++reloaded;
                        } catch (ReflectiveOperationException | RuntimeException exception) {
                            LOGGER.debug("Failed to reload MidnightConfig instance {}", instance.getClass().getName(), exception);
                        }
                    }

                    return reloaded > 0;
                }
            }
        } catch (ClassNotFoundException exception) {
            return false;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Failed to reload MidnightConfig instances", exception);
            return false;
        }
    }

    /**
     * For each of the type names CLIENT, COMMON and STARTUP, unloads and then reloads that type's
     * configs from the config folder under the Fabric game directory. Names the enum lacks are
     * skipped, and the result is true if at least one type reloaded.
     */
    private boolean reloadForgeConfigTracker() {
        try {
            Class<?> trackerClass = Class.forName("net.neoforged.fml.config.ConfigTracker");
            Class<?> modConfigTypeClass = Class.forName("net.neoforged.fml.config.ModConfig$Type");
            Field instanceField = trackerClass.getDeclaredField("INSTANCE");
            instanceField.setAccessible(true);
            Object tracker = instanceField.get(null);
            if (tracker == null) {
                return false;
            } else {
                Method unloadConfigs = trackerClass.getMethod("unloadConfigs", modConfigTypeClass);
                Method loadConfigs = trackerClass.getMethod("loadConfigs", modConfigTypeClass, Path.class);
                Method enumValueOf = modConfigTypeClass.getMethod("valueOf", String.class);
                // The config directory is resolved once, before the loop, and the same path is
                // passed for every type.
                Path configDir = FabricLoader.getInstance().getGameDir().resolve("config");
                int reloadedTypes = 0;

                for (String typeName : List.of("CLIENT", "COMMON", "STARTUP")) {
                    Object type;
                    try {
                        type = enumValueOf.invoke(null, typeName);
                    } catch (ReflectiveOperationException exception) {
                        continue;
                    }

                    try {
                        unloadConfigs.invoke(tracker, type);
                        loadConfigs.invoke(tracker, type, configDir);
                        ++reloadedTypes;
                    } catch (ReflectiveOperationException | RuntimeException exception) {
                        LOGGER.debug("Failed to reload ForgeConfig tracker type {}", typeName, exception);
                    }
                }

                return reloadedTypes > 0;
            }
        } catch (ClassNotFoundException exception) {
            return false;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Failed to reload ForgeConfig tracker", exception);
            return false;
        }
    }

    /**
     * Scans every loaded mod once for classes that look like config holders and caches the result.
     */
    private List<ReflectiveReloadHook> discoverGenericReloadHooks() {
        // Double-checked lookup: the unlocked read serves every call after the first scan, and the
        // second check inside the lock stops two threads from both scanning.
        List<ReflectiveReloadHook> cached = genericReloadHooks;
        if (cached != null) {
            return cached;
        } else {
            synchronized(ProfileListScreen.class) {
                if (genericReloadHooks != null) {
                    return genericReloadHooks;
                } else {
                    // Keyed by class name, so a class found in more than one mod or path becomes
                    // one hook, and scan order is kept.
                    LinkedHashMap<String, ReflectiveReloadHook> hooksByKey = new LinkedHashMap<>();

                    for (ModContainer modContainer : FabricLoader.getInstance().getAllMods()) {
                        this.discoverHooksForMod(modContainer, hooksByKey);
                    }

                    // The cached list is an immutable copy. An empty result is cached too, so a
                    // scan that finds nothing is never repeated.
                    genericReloadHooks = List.copyOf(hooksByKey.values());
                    LOGGER.info("Discovered {} generic config reload hook(s)", genericReloadHooks.size());
                    return genericReloadHooks;
                }
            }
        }
    }

    /**
     * Gathers class names from both the mod's root paths and its origin paths. The set removes
     * duplicates between the two, and putIfAbsent keeps the first hook recorded for a name across
     * mods.
     */
    private void discoverHooksForMod(ModContainer modContainer, Map<String, ReflectiveReloadHook> hooksByKey) {
        LinkedHashSet<String> classNames = new LinkedHashSet<>();

        for (Path path : modContainer.getRootPaths()) {
            this.discoverClassNamesFromPath(path, classNames);
        }

        for (Path path : modContainer.getOrigin().getPaths()) {
            this.discoverClassNamesFromPath(path, classNames);
        }

        for (String className : classNames) {
            hooksByKey.putIfAbsent(className, new ReflectiveReloadHook(className));
        }

    }

    /**
     * A directory is walked for class files and each path is made relative to the directory before
     * conversion. A regular file is read only if its name ends in .jar, case-insensitively. Any
     * other file, a null path or a scan error adds nothing.
     */
    private void discoverClassNamesFromPath(Path sourcePath, Set<String> classNames) {
        if (sourcePath != null) {
            if (Files.isDirectory(sourcePath)) {
                try (Stream<Path> walk = Files.walk(sourcePath)) {
                    // Backslashes are turned into slashes before filtering so the directory checks
                    // in isCandidateConfigClassPath work on Windows paths too.
                    List<Path> classFiles = walk.filter(Files::isRegularFile).filter(path -> {
                        return this.isCandidateConfigClassPath(path.toString().replace('\\', '/'));
                    }).toList();

                    for (Path classFile : classFiles) {
                        String className = this.toClassName(sourcePath, classFile);
                        if (className != null && !className.isEmpty()) {
                            classNames.add(className);
                        }
                    }
                } catch (IOException | RuntimeException exception) {
                    LOGGER.debug("Skipping class discovery for {}", sourcePath, exception);
                }
            } else if (Files.isRegularFile(sourcePath)) {
                String lowerName = sourcePath.getFileName().toString().toLowerCase(Locale.ROOT);
                if (lowerName.endsWith(".jar")) {
                    try (JarFile jarFile = new JarFile(sourcePath.toFile())) {
                        // Jar entry names are already slash-separated and relative to the jar
                        // root, so they go straight to the single-argument toClassName.
                        jarFile.stream().map(JarEntry::getName).filter(this::isCandidateConfigClassPath).map(this::toClassName).filter((name) -> {
                            return name != null && !name.isEmpty();
                        }).forEach(classNames::add);
                    } catch (IOException | RuntimeException exception) {
                        LOGGER.debug("Skipping jar class discovery for {}", sourcePath, exception);
                    }
                }
            }

        }
    }

    /**
     * Null and blank keywords are dropped and the rest lowercased. Each mod is compared by
     * case-insensitive substring on its id and display name, and anyMatch reloads a mod at most
     * once per call however many keywords it matches.
     */
    private int reloadModsMatchingKeywords(List<String> keywords) {
        if (keywords != null && !keywords.isEmpty()) {
            List<String> normalizedKeywords = keywords.stream().filter((keyword) -> {
                return keyword != null && !keyword.isBlank();
            }).map((keyword) -> {
                return keyword.toLowerCase(Locale.ROOT);
            }).toList();
            if (normalizedKeywords.isEmpty()) {
                return 0;
            } else {
                int reloaded = 0;

                for (ModContainer modContainer : FabricLoader.getInstance().getAllMods()) {
                    String modId = modContainer.getMetadata().getId().toLowerCase(Locale.ROOT);
                    String modName = modContainer.getMetadata().getName().toLowerCase(Locale.ROOT);
                    boolean matches = normalizedKeywords.stream().anyMatch((keyword) -> {
                        return modId.contains(keyword) || modName.contains(keyword);
                    });
                    if (matches) {
                        reloaded += this.reloadModContainerReflectively(modContainer);
                    }
                }

                return reloaded;
            }
        } else {
            return 0;
        }
    }

    /**
     * Unlike the generic hooks, this rescans the mod's paths on every call with the looser
     * isBroadReloadClassPath filter, and builds a hook for each name it finds without caching
     * anything.
     */
    private int reloadModContainerReflectively(ModContainer modContainer) {
        LinkedHashSet<String> classNames = new LinkedHashSet<>();

        for (Path path : modContainer.getRootPaths()) {
            this.discoverBroadReloadClassNamesFromPath(path, classNames);
        }

        for (Path path : modContainer.getOrigin().getPaths()) {
            this.discoverBroadReloadClassNamesFromPath(path, classNames);
        }

        int reloaded = 0;

        for (String className : classNames) {
            reloaded += this.invokeReflectiveHook(new ReflectiveReloadHook(className));
        }

        return reloaded;
    }

    /**
     * Same walk as discoverClassNamesFromPath, differing only in the broad filter and the debug
     * messages.
     */
    private void discoverBroadReloadClassNamesFromPath(Path sourcePath, Set<String> classNames) {
        if (sourcePath != null) {
            if (Files.isDirectory(sourcePath)) {
                try (Stream<Path> walk = Files.walk(sourcePath)) {
                    List<Path> classFiles = walk.filter(Files::isRegularFile).filter(path -> {
                        return this.isBroadReloadClassPath(path.toString().replace('\\', '/'));
                    }).toList();

                    for (Path classFile : classFiles) {
                        String className = this.toClassName(sourcePath, classFile);
                        if (className != null && !className.isEmpty()) {
                            classNames.add(className);
                        }
                    }
                } catch (IOException | RuntimeException exception) {
                    LOGGER.debug("Skipping broad class discovery for {}", sourcePath, exception);
                }
            } else if (Files.isRegularFile(sourcePath)) {
                String lowerName = sourcePath.getFileName().toString().toLowerCase(Locale.ROOT);
                if (lowerName.endsWith(".jar")) {
                    try (JarFile jarFile = new JarFile(sourcePath.toFile())) {
                        jarFile.stream().map(JarEntry::getName).filter(this::isBroadReloadClassPath).map(this::toClassName).filter((name) -> {
                            return name != null && !name.isEmpty();
                        }).forEach(classNames::add);
                    } catch (IOException | RuntimeException exception) {
                        LOGGER.debug("Skipping broad jar class discovery for {}", sourcePath, exception);
                    }
                }
            }

        }
    }

    /**
     * Accepts top-level classes, excluding module-info and package-info, whose simple name
     * contains any of several keywords or that sit under a config or settings directory. Example:
     * "a/b/HudRenderer.class" passes because "hudrenderer" contains "hud", while
     * "a/b/Foo$Bar.class" is rejected as a nested class.
     */
    private boolean isBroadReloadClassPath(String classPath) {
        if (classPath.endsWith(".class") && !classPath.contains("$")) {
            String normalized = classPath.replace('\\', '/');
            if (!normalized.endsWith("module-info.class") && !normalized.endsWith("package-info.class")) {
                String baseName = normalized.substring(normalized.lastIndexOf('/') + 1, normalized.length() - ".class".length()).toLowerCase(Locale.ROOT);
                String lowerPath = normalized.toLowerCase(Locale.ROOT);
                return baseName.contains("config") || baseName.contains("setting") || baseName.contains("option") || baseName.contains("manager") || baseName.contains("client") || baseName.contains("hud") || baseName.contains("mod") || lowerPath.contains("/config/") || lowerPath.contains("/settings/");
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A class name ending in a config-like suffix always passes. Otherwise it must sit under a
     * "/config/" or "/settings/" directory and end in a holder-like suffix. Example:
     * "a/config/ModLoader.class" passes through the directory rule, while "a/ui/ModLoader.class"
     * fails.
     */
    private boolean isCandidateConfigClassPath(String classPath) {
        if (classPath.endsWith(".class") && !classPath.contains("$")) {
            String normalized = classPath.replace('\\', '/');
            if (!normalized.endsWith("module-info.class") && !normalized.endsWith("package-info.class")) {
                String baseName = normalized.substring(normalized.lastIndexOf('/') + 1, normalized.length() - ".class".length()).toLowerCase(Locale.ROOT);
                if (!baseName.equals("config") && !baseName.endsWith("config") && !baseName.endsWith("configmanager") && !baseName.endsWith("configurationmanager") && !baseName.endsWith("options") && !baseName.endsWith("settings") && !baseName.endsWith("optionstorage")) {
                    String lowerPath = normalized.toLowerCase(Locale.ROOT);
                    // The directory tests need a slash before the folder name, so a path that
                    // begins with "config/", as a top-level jar entry would, does not match this
                    // rule.
                    return (lowerPath.contains("/config/") || lowerPath.contains("/settings/")) && (baseName.endsWith("manager") || baseName.endsWith("loader") || baseName.endsWith("holder") || baseName.endsWith("config") || baseName.endsWith("options") || baseName.endsWith("settings"));
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Turns a class-file path into a dotted class name. Text up to "!/" is cut off, then text up
     * to "/classes/", then a leading slash. Example: "x.jar!/a/b/FooConfig.class" becomes
     * "a.b.FooConfig". Nested classes, module-info and package-info give null.
     */
    private String toClassName(String classPath) {
        String normalized = classPath.replace('\\', '/');
        int index = normalized.indexOf("!/");
        if (index >= 0) {
            normalized = normalized.substring(index + 2);
        }

        index = normalized.indexOf("/classes/");
        if (index >= 0) {
            normalized = normalized.substring(index + "/classes/".length());
        }

        if (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }

        if (normalized.endsWith(".class") && !normalized.contains("$")) {
            return !normalized.equals("module-info.class") && !normalized.equals("package-info.class") ? normalized.substring(0, normalized.length() - ".class".length()).replace('/', '.') : null;
        } else {
            return null;
        }
    }

    /**
     * relativize throws IllegalArgumentException for paths that cannot be related, such as
     * different roots, and that case yields null, which callers skip.
     */
    private String toClassName(Path rootPath, Path classFile) {
        String relative;
        try {
            relative = rootPath.relativize(classFile).toString().replace('\\', '/');
        } catch (IllegalArgumentException exception) {
            return null;
        }

        return this.toClassName(relative);
    }

    /**
     * The lookup uses the thread's context loader and asks for no initialisation. Invoking a
     * static method or reading a static field below still initialises the class. A class the
     * loader cannot see, or cannot link because it names a class of a mod that is not installed,
     * contributes 0.
     */
    private int invokeReflectiveHook(ReflectiveReloadHook hook) {
        try {
            Class<?> clazz = Class.forName(hook.className(), false, Thread.currentThread().getContextClassLoader());
            int invoked = this.invokeStaticReloadMethods(clazz);
            invoked += this.invokeReloadLikeMethodsFromStaticFields(clazz);
            return invoked;
        } catch (ClassNotFoundException | NoClassDefFoundError exception) {
            return 0;
        }
    }

    /**
     * Static counterpart of invokeReloadMethodsOnObject. Each return value is offered to
     * storePossibleConfigResult, so a static loader that returns a fresh config object can have it
     * written back into a matching static field of the same class.
     */
    private int invokeStaticReloadMethods(Class<?> clazz) {
        int invoked = 0;
        HashSet<String> invokedSignatures = new HashSet<>();

        for (String methodName : GENERIC_RELOAD_METHOD_ORDER) {
            for (Method method : this.findNoArgMethods(clazz, methodName)) {
                if (Modifier.isStatic(method.getModifiers()) && this.isReloadLikeMethod(method)) {
                    String signature = method.toGenericString();
                    if (invokedSignatures.add(signature)) {
                        try {
                            method.setAccessible(true);
                            Object result = method.invoke(null);
                            this.storePossibleConfigResult(clazz, result);
                            ++invoked;
                        } catch (ReflectiveOperationException | RuntimeException exception) {
                            LOGGER.debug("Failed invoking reload-like method {}#{}", clazz.getName(), method.getName(), exception);
                        }
                    }
                }
            }
        }

        return invoked;
    }

    private int invokeReloadLikeMethodsFromStaticFields(Class<?> clazz) {
        int invoked = 0;
        // Identity-based and shared across all fields of the class, so an object reachable from
        // two fields, or a collection that contains itself, is visited once.
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());

        for (Field field : clazz.getDeclaredFields()) {
            // Only non-primitive static fields whose names contain one of the keywords in
            // isLikelyConfigFieldName are inspected.
            if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive() && this.isLikelyConfigFieldName(field.getName())) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(null);
                    invoked += this.invokeReloadLikeMethodsFromObjectGraph(value, clazz.getName() + "#" + field.getName(), seen);
                } catch (ReflectiveOperationException | RuntimeException exception) {
                    LOGGER.debug("Failed to inspect static field {}#{}", clazz.getName(), field.getName(), exception);
                }
            }
        }

        return invoked;
    }

    /**
     * Depth-first walk: the value gets its own reload methods called first, then the walk descends
     * into Map values, Iterable elements or Object[] elements. The label only grows for log
     * messages. Null or already-visited values add 0.
     */
    private int invokeReloadLikeMethodsFromObjectGraph(Object value, String label, Set<Object> seen) {
        if (value == null) {
            return 0;
        } else if (!seen.add(value)) {
            return 0;
        } else {
            int invoked = this.invokeReloadMethodsOnObject(value, label);
            if (value instanceof Map) {
                Map<?, ?> map = (Map<?, ?>)value;

                for (Object nestedValue : map.values()) {
                    invoked += this.invokeReloadLikeMethodsFromObjectGraph(nestedValue, label + "(mapValue)", seen);
                }
            } else if (value instanceof Iterable) {
                Iterable<?> iterable = (Iterable<?>)value;

                for (Object nestedValue : iterable) {
                    invoked += this.invokeReloadLikeMethodsFromObjectGraph(nestedValue, label + "(iterableValue)", seen);
                }
            } else if (value instanceof Object[]) {
                Object[] array = (Object[])value;

                for (Object element : array) {
                    invoked += this.invokeReloadLikeMethodsFromObjectGraph(element, label + "(arrayValue)", seen);
                }
            }

            return invoked;
        }
    }

    /**
     * Calls only instance methods named in GENERIC_RELOAD_METHOD_ORDER, looked up on the target's
     * runtime class. A failing method is logged at debug level and does not stop the others.
     * Returns the number of successful invocations, and 0 for null.
     */
    private int invokeReloadMethodsOnObject(Object target, String label) {
        if (target == null) {
            return 0;
        } else {
            int invoked = 0;
            HashSet<String> invokedSignatures = new HashSet<>();

            for (String methodName : GENERIC_RELOAD_METHOD_ORDER) {
                for (Method method : this.findNoArgMethods(target.getClass(), methodName)) {
                    if (!Modifier.isStatic(method.getModifiers()) && this.isReloadLikeMethod(method)) {
                        String signature = method.toGenericString();
                        if (invokedSignatures.add(signature)) {
                            try {
                                method.setAccessible(true);
                                method.invoke(target);
                                ++invoked;
                            } catch (ReflectiveOperationException | RuntimeException exception) {
                                LOGGER.debug("Failed invoking reload-like method {}#{}", label, method.getName(), exception);
                            }
                        }
                    }
                }
            }

            return invoked;
        }
    }

    /**
     * Case-insensitive substring test. Example: "CONFIG_HOLDER" and "instance" match, while
     * "LOGGER" does not.
     */
    private boolean isLikelyConfigFieldName(String fieldName) {
        String normalized = fieldName.toLowerCase(Locale.ROOT);
        return normalized.contains("config") || normalized.contains("option") || normalized.contains("setting") || normalized.contains("manager") || normalized.contains("instance") || normalized.contains("cache") || normalized.contains("holder") || normalized.contains("profile");
    }

    /**
     * Returns the declared method (any access) and the public one (possibly inherited) under this
     * name. Both may be the same method, which callers deduplicate by signature. A missing name,
     * or methods that name a class of a mod that is not installed, give an empty list.
     */
    private List<Method> findNoArgMethods(Class<?> clazz, String methodName) {
        List<Method> methods = new ArrayList<>();

        try {
            Method declared = clazz.getDeclaredMethod(methodName);
            if (declared.getParameterCount() == 0) {
                methods.add(declared);
            }
        } catch (NoSuchMethodException | LinkageError exception) {
        }

        try {
            Method inherited = clazz.getMethod(methodName);
            if (inherited.getParameterCount() == 0) {
                methods.add(inherited);
            }
        } catch (NoSuchMethodException | LinkageError exception) {
        }

        return methods;
    }

    /**
     * Accepts void, boolean, Boolean and any reference return type, and rejects other primitive
     * returns such as int, so methods like a plain read() returning int are never invoked.
     */
    private boolean isReloadLikeMethod(Method method) {
        if (method.getParameterCount() != 0) {
            return false;
        } else {
            Class<?> returnType = method.getReturnType();
            if (returnType == Void.TYPE) {
                return true;
            } else if (returnType != Boolean.TYPE && returnType != Boolean.class) {
                return !returnType.isPrimitive();
            } else {
                return true;
            }
        }
    }

    /**
     * Writes the result into every static field of the owner whose declared type can hold the
     * result's runtime class and whose name contains config, option, instance or manager. Null
     * results, including those of void methods, are ignored.
     */
    private void storePossibleConfigResult(Class<?> ownerClass, Object result) {
        if (result != null) {
            Class<?> resultType = result.getClass();

            for (Field field : ownerClass.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType().isAssignableFrom(resultType)) {
                    String lowerFieldName = field.getName().toLowerCase(Locale.ROOT);
                    if (lowerFieldName.contains("config") || lowerFieldName.contains("option") || lowerFieldName.contains("instance") || lowerFieldName.contains("manager")) {
                        try {
                            field.setAccessible(true);
                            field.set(null, result);
                        } catch (ReflectiveOperationException | RuntimeException exception) {
                            LOGGER.debug("Failed storing reload result into {}#{}", ownerClass.getName(), field.getName(), exception);
                        }
                    }
                }
            }

        }
    }

    /**
     * Reads the static holders map of the AutoConfig class and calls load on every non-null
     * holder. The result is the number of holders that loaded, and 0 when the library is absent or
     * the map is empty.
     */
    private int reloadAutoConfigHolders() {
        try {
            Class<?> autoConfigClass = Class.forName("me.shedaniel.autoconfig.AutoConfig");
            Field holdersField = autoConfigClass.getDeclaredField("holders");
            holdersField.setAccessible(true);
            Object holdersValue = holdersField.get(null);
            if (holdersValue instanceof Map) {
                Map<?, ?> holders = (Map<?, ?>)holdersValue;
                if (holders.isEmpty()) {
                    return 0;
                } else {
                    // The holder type is resolved only once there is at least one holder, and a
                    // single Method object is reused for every holder.
                    Class<?> configHolderType = Class.forName("me.shedaniel.autoconfig.ConfigHolder");
                    Method loadMethod = configHolderType.getMethod("load");
                    int reloaded = 0;

                    for (Object holder : holders.values()) {
                        if (holder != null) {
                            try {
                                loadMethod.invoke(holder);
                                ++reloaded;
                            } catch (ReflectiveOperationException exception) {
                                LOGGER.warn("Failed to reload an AutoConfig holder", exception);
                            }
                        }
                    }

                    return reloaded;
                }
            } else {
                return 0;
            }
        } catch (ClassNotFoundException exception) {
            return 0;
        } catch (ReflectiveOperationException exception) {
            LOGGER.warn("Failed to reload AutoConfig configs", exception);
            return 0;
        }
    }

    /**
     * Invokes the static loadConfig and stores its non-null result into the static OPTIONS field
     * of the same class. A null result leaves OPTIONS unchanged and returns false.
     */
    private boolean reloadSodiumConfig() {
        try {
            Class<?> sodiumClientMod = Class.forName("net.caffeinemc.mods.sodium.client.SodiumClientMod");
            Method loadConfig = sodiumClientMod.getDeclaredMethod("loadConfig");
            loadConfig.setAccessible(true);
            Object loadedOptions = loadConfig.invoke(null);
            if (loadedOptions == null) {
                return false;
            } else {
                Field optionsField = sodiumClientMod.getDeclaredField("OPTIONS");
                optionsField.setAccessible(true);
                optionsField.set(null, loadedOptions);
                return true;
            }
        } catch (ClassNotFoundException exception) {
            return false;
        } catch (ReflectiveOperationException exception) {
            LOGGER.warn("Failed to reload Sodium config", exception);
            return false;
        }
    }

    /**
     * Same pattern as reloadSodiumConfig, storing the loaded object into the static CONFIG field
     * instead.
     */
    private boolean reloadSodiumExtraConfig() {
        try {
            Class<?> sodiumExtraClientMod = Class.forName("me.flashyreese.mods.sodiumextra.client.SodiumExtraClientMod");
            Method loadConfig = sodiumExtraClientMod.getDeclaredMethod("loadConfig");
            loadConfig.setAccessible(true);
            Object loadedConfig = loadConfig.invoke(null);
            if (loadedConfig == null) {
                return false;
            } else {
                Field configField = sodiumExtraClientMod.getDeclaredField("CONFIG");
                configField.setAccessible(true);
                configField.set(null, loadedConfig);
                return true;
            }
        } catch (ClassNotFoundException exception) {
            return false;
        } catch (ReflectiveOperationException exception) {
            LOGGER.warn("Failed to reload Sodium Extra config", exception);
            return false;
        }
    }

    /**
     * Loads the manager's config, then copies its three getInv, getPot and getArm flags into the
     * matching static boolean fields of the InventoryHUD class and calls its save. The steps
     * depend on each other, so any failure along the way returns false.
     */
    private boolean reloadInventoryHudConfig() {
        try {
            Class<?> managerClass = Class.forName("dlovin.inventoryhud.config.InvConfigManager");
            boolean loaded = this.invokeStaticNoArgsAny("dlovin.inventoryhud.config.InvConfigManager", List.of("load", "initializeConfig"), "InventoryHUD config manager") > 0;
            if (!loaded) {
                return false;
            } else {
                Method getConfig = managerClass.getMethod("getConfig");
                Object config = getConfig.invoke(null);
                if (config == null) {
                    return false;
                } else {
                    Method getInv = config.getClass().getMethod("getInv");
                    Method getPot = config.getClass().getMethod("getPot");
                    Method getArm = config.getClass().getMethod("getArm");
                    // Boolean.TRUE.equals makes a null or non-Boolean getter result count as false
                    // instead of throwing.
                    boolean invEnabled = Boolean.TRUE.equals(getInv.invoke(config));
                    boolean potEnabled = Boolean.TRUE.equals(getPot.invoke(config));
                    boolean armEnabled = Boolean.TRUE.equals(getArm.invoke(config));
                    Class<?> inventoryHudClass = Class.forName("dlovin.inventoryhud.InventoryHUD");
                    this.setStaticBooleanField(inventoryHudClass, "InvHUD", invEnabled);
                    this.setStaticBooleanField(inventoryHudClass, "PotHUD", potEnabled);
                    this.setStaticBooleanField(inventoryHudClass, "ArmHUD", armEnabled);
                    this.invokeStaticNoArgsAny("dlovin.inventoryhud.InventoryHUD", List.of("save"), "InventoryHUD");
                    return true;
                }
            }
        } catch (ClassNotFoundException exception) {
            return false;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Failed to reload InventoryHUD+ config", exception);
            return false;
        }
    }

    /**
     * Tries the CKConfig loader and stores its result into the CreamyKeysClient CONFIG field.
     * Whether or not that worked, every class name in the list below is then tried with all
     * generic method names. The result is the total number of successful steps.
     */
    private int reloadCookeyModConfig() {
        int reloaded = 0;

        try {
            Class<?> configClass = Class.forName("me.anchorhelper.creamykeys.config.CKConfig");
            Method loadMethod = configClass.getMethod("load");
            Object config = loadMethod.invoke(null);
            if (config != null) {
                Class<?> clientClass = Class.forName("me.anchorhelper.creamykeys.client.CreamyKeysClient");
                Field configField = clientClass.getDeclaredField("CONFIG");
                configField.setAccessible(true);
                configField.set(null, config);
                ++reloaded;
            }

            // Also called when config is null; invokeReloadMethodsOnObject returns 0 for null.
            reloaded += this.invokeReloadMethodsOnObject(config, "CreamyKeys config");
        } catch (ClassNotFoundException exception) {
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Failed to reload CreamyKeys/Cookey config", exception);
        }

        for (String className : List.of("cookeymod.CookeyMod", "cookeymod.client.CookeyModClient", "cookeymod.config.ConfigManager", "net.cookeymod.CookeyMod", "net.cookeymod.client.CookeyModClient", "net.cookeymod.config.ConfigManager", "me.anchorhelper.creamykeys.CreamyKeys", "me.anchorhelper.creamykeys.client.CreamyKeysClient")) {
            reloaded += this.invokeStaticNoArgsAny(className, GENERIC_RELOAD_METHOD_ORDER, "Cookey/Creamy config");
        }

        return reloaded;
    }

    /**
     * Sums four independent steps; each one adds 0 when its class is absent.
     */
    private int reloadWalksyCrosshairConfig() {
        int reloaded = 0;
        reloaded += this.reloadWalksyLibIntegrationConfig("walksy.crosshairaddons.config.WalksyLibIntegration", "Crosshair Addons Walksy");
        reloaded += this.reloadWalksyLibCachedConfigs();
        reloaded += this.invokeStaticNoArgsAny("walksy.crosshairaddons.CrosshairAddons", List.of("setupAddons"), "Crosshair Addons");
        reloaded += this.invokeStaticNoArgsAny("walksy.crosshairaddons.config.Config", List.of("tick"), "Crosshair Addons config");
        return reloaded;
    }

    /**
     * A missing integration class returns 0 at once and skips the HitboxManager step. Any other
     * failure is logged and that step still runs.
     */
    private int reloadWalksyCustomHitboxesConfig() {
        int reloaded = 0;

        try {
            Class<?> configIntegrationClass = Class.forName("walksy.customhitboxes.config.ConfigIntegration");
            Field configField = configIntegrationClass.getDeclaredField("CONFIG");
            configField.setAccessible(true);
            Object configHandler = configField.get(null);
            reloaded += this.invokeReloadMethodsOnObject(configHandler, "CustomHitboxes config handler");
        } catch (ClassNotFoundException exception) {
            return 0;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Failed to reload CustomHitboxes config handler", exception);
        }

        reloaded += this.invokeStaticNoArgsAny("walksy.customhitboxes.manager.HitboxManager", List.of("loadHook"), "CustomHitboxes manager");
        return reloaded;
    }

    private int reloadWalksyShieldStatusConfig() {
        int reloaded = 0;
        reloaded += this.reloadWalksyLibIntegrationConfig("walksy.shieldstatus.config.WalksyLibIntegration", "Shield Status Walksy");
        reloaded += this.invokeStaticNoArgsAny("walksy.shieldstatus.config.Config", List.of("tick"), "Shield Status config");
        return reloaded;
    }

    /**
     * Builds a new integration object with its no-argument constructor, asks it for getConfig and
     * counts 1 if any reload method on that config ran.
     */
    private int reloadWalksyLibIntegrationConfig(String integrationClassName, String label) {
        try {
            Class<?> integrationClass = Class.forName(integrationClassName);
            Constructor<?> constructor = integrationClass.getDeclaredConstructor();
            Object integration = constructor.newInstance();
            Method getConfigMethod = integrationClass.getMethod("getConfig");
            Object localConfig = getConfigMethod.invoke(integration);
            return this.invokeLocalConfigLoad(localConfig, label + " config") ? 1 : 0;
        } catch (ClassNotFoundException exception) {
            return 0;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Failed to instantiate {} integration", label, exception);
            return 0;
        }
    }

    /**
     * Reloads each distinct object among the static CACHE map's values, using identity so a config
     * cached under several keys loads once. If an exception ends the loop, the count reached so
     * far is returned.
     */
    private int reloadWalksyLibCachedConfigs() {
        int reloaded = 0;

        try {
            Class<?> walksyLibConfigClass = Class.forName("main.walksy.lib.api.WalksyLibConfig");
            Field cacheField = walksyLibConfigClass.getDeclaredField("CACHE");
            cacheField.setAccessible(true);
            Object cacheValue = cacheField.get(null);
            if (!(cacheValue instanceof Map)) {
                return 0;
            } else {
                Map<?, ?> cache = (Map<?, ?>)cacheValue;
                if (cache.isEmpty()) {
                    return 0;
                } else {
                    Set<Object> seenConfigs = Collections.newSetFromMap(new IdentityHashMap<>());

                    for (Object config : cache.values()) {
                        if (config != null && seenConfigs.add(config) && this.invokeLocalConfigLoad(config, "WalksyLib cached config")) {
                            ++reloaded;
                        }
                    }

                    return reloaded;
                }
            }
        } catch (ClassNotFoundException exception) {
            return 0;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Failed to reload WalksyLib cached configs", exception);
            return reloaded;
        }
    }

    /**
     * Calls reload methods on the static INSTANCE and then on whatever its configManager method
     * returns. A failure in the second step is logged at debug level and keeps the first step's
     * count.
     */
    private int reloadCustomCrosshairConfig() {
        try {
            Class<?> customCrosshairModClass = Class.forName("com.wjbaker.ccm.CustomCrosshairMod");
            Field instanceField = customCrosshairModClass.getDeclaredField("INSTANCE");
            instanceField.setAccessible(true);
            Object instance = instanceField.get(null);
            if (instance == null) {
                return 0;
            } else {
                int reloaded = this.invokeReloadMethodsOnObject(instance, "Custom Crosshair Mod");

                try {
                    Method configManagerGetter = customCrosshairModClass.getMethod("configManager");
                    Object configManager = configManagerGetter.invoke(instance);
                    reloaded += this.invokeReloadMethodsOnObject(configManager, "Custom Crosshair config manager");
                } catch (ReflectiveOperationException | RuntimeException exception) {
                    LOGGER.debug("Failed to reload Custom Crosshair config manager", exception);
                }

                return reloaded;
            }
        } catch (ClassNotFoundException exception) {
            return 0;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Failed to reload Custom Crosshair Mod config", exception);
            return 0;
        }
    }

    /**
     * Tries the six customization class names, then the three ambience class names, each with all
     * generic method names. Names that do not resolve add 0.
     */
    private int reloadJaltaVikConfigs() {
        int reloaded = 0;

        for (String customizationClass : KNOWN_JALTAVIK_CUSTOMIZATION_CLASSES) {
            reloaded += this.invokeStaticNoArgsAny(customizationClass, GENERIC_RELOAD_METHOD_ORDER, "JaltaVik customization config");
        }

        for (String ambienceClassName : KNOWN_AMBIENCE_CONFIG_CLASSES) {
            reloaded += this.invokeStaticNoArgsAny(ambienceClassName, GENERIC_RELOAD_METHOD_ORDER, "Ambience config");
        }

        return reloaded;
    }

    /**
     * True only when at least one reload method ran. Otherwise it logs at debug level and returns
     * false, so the caller counts 0.
     */
    private boolean invokeLocalConfigLoad(Object localConfig, String label) {
        int reloaded = this.invokeReloadMethodsOnObject(localConfig, label);
        if (reloaded > 0) {
            return true;
        } else {
            LOGGER.debug("No compatible reload methods found for {}", label);
            return false;
        }
    }

    /**
     * Throws instead of logging, so reloadInventoryHudConfig stops at the first field it cannot
     * set.
     */
    private void setStaticBooleanField(Class<?> targetClass, String fieldName, boolean value) throws ReflectiveOperationException {
        Field field = targetClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.setBoolean(null, value);
    }

    /**
     * Static counterpart used for named classes. Unlike invokeReflectiveHook, this lookup
     * initialises the class and uses this class's loader. Missing or unlinkable classes give 0, and
     * invocation failures log at warn level.
     */
    private int invokeStaticNoArgsAny(String className, List<String> methodNames, String label) {
        Class<?> targetClass;
        try {
            targetClass = Class.forName(className);
        } catch (ClassNotFoundException | LinkageError exception) {
            return 0;
        }

        int invoked = 0;
        HashSet<String> invokedSignatures = new HashSet<>();

        for (String methodName : methodNames) {
            for (Method method : this.findNoArgMethods(targetClass, methodName)) {
                if (Modifier.isStatic(method.getModifiers()) && this.isReloadLikeMethod(method)) {
                    String signature = method.toGenericString();
                    if (invokedSignatures.add(signature)) {
                        try {
                            method.setAccessible(true);
                            method.invoke(null);
                            ++invoked;
                        } catch (ReflectiveOperationException | RuntimeException exception) {
                            LOGGER.warn("Failed to invoke {} reload hook {}", label, methodName, exception);
                        }
                    }
                }
            }
        }

        return invoked;
    }

    /**
     * Confirming deletes the profile and opens a new list screen with the same parent, so the list
     * is read again from storage. Cancelling returns to this screen, and a failed delete shows a
     * message that also returns here.
     */
    private void promptDelete(String profileName) {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(new ProfileConfirmScreen(confirmed -> {
                if (!confirmed) {
                    this.field_22787.method_1507(this);
                } else {
                    try {
                        ProfileStorage.deleteProfile(profileName);
                        this.field_22787.method_1507(new ProfileListScreen(this.parent));
                    } catch (IOException exception) {
                        this.field_22787.method_1507(new ProfileMessageScreen(this, class_2561.method_43470("Delete Failed"), class_2561.method_43470("Could not delete profile \"" + profileName + "\".")));
                    }

                }
            }, class_2561.method_43470("Delete Profile"), class_2561.method_43470(profileName), class_2561.method_43470("Delete"), class_2561.method_43470("CANCEL")));
        }
    }

    private void promptRename(String profileName) {
        if (this.field_22787 != null) {
            // The rename screen is given this screen's parent, not this screen.
            this.field_22787.method_1507(new ProfileRenameScreen(this.parent, profileName));
        }
    }

    /**
     * On a read failure the profile still appears under its name with every flag false and 0L as
     * the last field, so its summary reads "Changes: None detected".
     */
    private ProfileStorage.ProfileDetails readProfileDetails(String profileName) {
        try {
            return ProfileStorage.readProfileDetails(profileName);
        } catch (IOException exception) {
            return new ProfileStorage.ProfileDetails(profileName, false, false, false, false, 0L);
        }
    }

    /**
     * Tags appear in a fixed order: configs, options, keybinds, packs. Example: config and packs
     * only give "Changes: Mod Configs, Active Packs".
     */
    private String buildSummary(ProfileStorage.ProfileDetails details) {
        List<String> tags = new ArrayList<>();
        if (details.hasConfig()) {
            tags.add("Mod Configs");
        }

        if (details.hasOptions()) {
            tags.add("MC Options");
        }

        if (details.hasKeybinds()) {
            tags.add("Keys + Mouse");
        }

        if (details.hasResourcePacks()) {
            tags.add("Active Packs");
        }

        return tags.isEmpty() ? "Changes: None detected" : "Changes: " + String.join(", ", tags);
    }

    /**
     * Case-insensitive substring match on the trimmed query, where null or blank keeps every
     * profile. Both offsets are re-clamped because a shorter list lowers maxScrollOffset; without
     * that the view could sit past the last row.
     */
    private void applyFilter(String value) {
        String query = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        this.filteredProfiles.clear();

        for (ProfileStorage.ProfileDetails details : this.allProfiles) {
            if (query.isEmpty() || details.name().toLowerCase(Locale.ROOT).contains(query)) {
                this.filteredProfiles.add(details);
            }
        }

        this.targetScrollOffset = this.clamp(this.targetScrollOffset, 0.0D, this.maxScrollOffset());
        this.scrollOffset = this.clamp(this.scrollOffset, 0.0D, this.maxScrollOffset());
    }

    /**
     * Inverts the drawListBox layout to find the row under the pointer. Example: with offset 40
     * the first index is 1 and rows start 8 pixels above viewportTop, so a pointer 36 pixels below
     * viewportTop gives relativeY 44, which is row 1 at local y 12, index 2.
     */
    private int getHoveredProfileIndex(double mouseX, double mouseY) {
        if (!this.isInsideList(mouseX, mouseY)) {
            return -1;
        } else if (this.filteredProfiles.isEmpty()) {
            return -1;
        } else {
            int rowLeft = this.listLeft + LIST_PADDING;
            int rowRight = this.listRight - LIST_PADDING - SCROLLBAR_WIDTH - SCROLLBAR_GAP;
            int viewportTop = LIST_TOP + LIST_PADDING;
            int viewportBottom = this.listBottom - LIST_PADDING;
            int pixelScrollOffset = this.renderedScrollOffset();
            int firstIndex = pixelScrollOffset / ROW_HEIGHT;
            int renderedRowStartY = viewportTop - pixelScrollOffset % ROW_HEIGHT;
            // Points outside the row columns, including the scrollbar lane and the padding, or
            // above or below the viewport, hit nothing.
            if (!(mouseX < rowLeft) && !(mouseX >= rowRight) && !(mouseY < viewportTop) && !(mouseY >= viewportBottom)) {
                int relativeY = (int)Math.floor(mouseY - renderedRowStartY);
                if (relativeY < 0) {
                    return -1;
                } else {
                    int row = relativeY / ROW_HEIGHT;
                    int rowLocalY = relativeY - row * ROW_HEIGHT;
                    int index = firstIndex + row;
                    // A local y of 28 or more falls in the 4-pixel gap drawListBox leaves below
                    // each row, so clicks there select nothing.
                    return index < 0 || index >= this.filteredProfiles.size() || rowLocalY >= 28 ? -1 : index;
                }
            } else {
                return -1;
            }
        }
    }

    private boolean isInsideList(double mouseX, double mouseY) {
        return mouseX >= this.listLeft && mouseX < this.listRight && mouseY >= LIST_TOP && mouseY < this.listBottom;
    }

    /**
     * A read error message takes priority. Otherwise the text tells "no profiles at all" apart
     * from "none match the search".
     */
    private String getEmptyListMessage() {
        if (!this.statusText.getString().isEmpty()) {
            return this.statusText.getString();
        } else {
            return this.allProfiles.isEmpty() ? "No saved profiles found." : "No profiles match your search.";
        }
    }

    /**
     * Example: 5 profiles give 160 pixels of content; with an 84-pixel viewport the maximum offset
     * is 76. A list that fits entirely gives 0, which disables wheel scrolling and the active
     * scrollbar.
     */
    private double maxScrollOffset() {
        int viewportHeight = Math.max(1, this.listBottom - LIST_TOP - LIST_PADDING * 2);
        int contentHeight = this.filteredProfiles.size() * ROW_HEIGHT;
        return Math.max(0.0D, contentHeight - viewportHeight);
    }

    /**
     * Rounds down to whole pixels and never goes negative, so row positions and hit-testing always
     * agree on the same pixel.
     */
    private int renderedScrollOffset() {
        return Math.max(0, (int)Math.floor(this.scrollOffset));
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Moves the current scroll offset towards the target with frame-rate independent exponential smoothing.
     */
    private double animate(double current, double target) {
        // The first frame, with a 0 timestamp, jumps straight to the target. elapsedSeconds is
        // capped at 0.05, so after a long stall one frame covers at most 1 - exp(-1.4), about 75%
        // of the remaining distance, instead of jumping.
        long now = System.nanoTime();
        if (this.lastRenderTimeNanos == 0L) {
            this.lastRenderTimeNanos = now;
            return target;
        } else {
            double elapsedSeconds = Math.min(0.05D, Math.max(0.0D, (now - this.lastRenderTimeNanos) / 1.0E9D));
            this.lastRenderTimeNanos = now;
            double delta = target - current;
            if (Math.abs(delta) <= SCROLL_SETTLE_THRESHOLD) {
                return target;
            } else {
                double smoothing = 1.0D - Math.exp(-LIST_SCROLL_SMOOTHING_HZ * elapsedSeconds);
                return current + delta * smoothing;
            }
        }
    }

    /**
     * Returns an empty list when configs were not selected or the read fails, so buildLoadMessage
     * then adds nothing.
     */
    private List<String> readMissingConfigTargets(String profileName, boolean shouldReloadConfigs) {
        if (!shouldReloadConfigs) {
            return List.of();
        } else {
            try {
                return ProfileStorage.readMissingConfigTargets(profileName);
            } catch (IOException exception) {
                LOGGER.debug("Failed reading missing config targets for {}", profileName, exception);
                return List.of();
            }
        }
    }

    /**
     * Appends one "- name" line per saved config target with no matching installed mod under a
     * fixed heading. An empty or null list returns the base message unchanged.
     */
    private String buildLoadMessage(String baseMessage, List<String> missingConfigTargets) {
        if (missingConfigTargets != null && !missingConfigTargets.isEmpty()) {
            StringBuilder message = new StringBuilder(baseMessage);
            message.append("\n\nSaved configs with no matching installed mod:");

            for (String missingConfigTarget : missingConfigTargets) {
                message.append("\n- ").append(missingConfigTarget);
            }

            return message.toString();
        } else {
            return baseMessage;
        }
    }

    /**
     * Draws a frame 2 pixels larger than the button on each side. Its hover test uses that
     * enlarged box, which can differ by those 2 pixels from the button's own hover area.
     */
    private void drawButtonChrome(class_332 context, class_4185 button, int mouseX, int mouseY) {
        if (button != null) {
            int left = button.method_46426() - BUTTON_FRAME_PADDING;
            int top = button.method_46427() - BUTTON_FRAME_PADDING;
            int right = button.method_46426() + button.method_25368() + BUTTON_FRAME_PADDING;
            int bottom = button.method_46427() + button.method_25364() + BUTTON_FRAME_PADDING;
            boolean hovered = mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
            int fillColor = hovered ? BUTTON_HOVER_FILL_COLOR : BUTTON_FILL_COLOR;
            this.drawRoundedFrame(context, left, top, right, bottom, fillColor, CONTROL_BORDER_COLOR);
        }
    }

    /**
     * Draws a one-pixel border with each corner pixel cut off and one pixel set inward, so the
     * corners look rounded. Boxes of 3 pixels or less in either direction get a plain fill with no
     * border.
     */
    private void drawRoundedFrame(class_332 context, int left, int top, int right, int bottom, int fillColor, int borderColor) {
        int width = right - left;
        int height = bottom - top;
        if (width > 3 && height > 3) {
            context.method_25294(left + 1, top + 1, right - 1, bottom - 1, fillColor);
            context.method_25294(left + 2, top, right - 2, top + 1, borderColor);
            context.method_25294(left + 2, bottom - 1, right - 2, bottom, borderColor);
            context.method_25294(left, top + 2, left + 1, bottom - 2, borderColor);
            context.method_25294(right - 1, top + 2, right, bottom - 2, borderColor);
            context.method_25294(left + 1, top + 1, left + 2, top + 2, borderColor);
            context.method_25294(right - 2, top + 1, right - 1, top + 2, borderColor);
            context.method_25294(left + 1, bottom - 2, left + 2, bottom - 1, borderColor);
            context.method_25294(right - 2, bottom - 2, right - 1, bottom - 1, borderColor);
        } else {
            context.method_25294(left, top, right, bottom, fillColor);
        }

    }

    /**
     * Returns the text unchanged when it fits, otherwise the longest prefix that fits with "..."
     * appended. If even "..." alone is too wide, the result is "..." anyway.
     */
    private String trimToWidth(String value, int maxWidth) {
        if (this.field_22793.method_1727(value) <= maxWidth) {
            return value;
        } else {
            String suffix = "...";
            int low = 0;
            int high = value.length();

            // Binary search for the longest prefix that still fits together with the suffix.
            while(low < high) {
                // Parsed as (low + high + 1) >>> 1, the upper middle, so low = mid always moves
                // forward and the loop cannot stall when high = low + 1.
                int mid = low + high + 1 >>> 1;
                String candidate = value.substring(0, mid) + suffix;
                if (this.field_22793.method_1727(candidate) <= maxWidth) {
                    low = mid;
                } else {
                    high = mid - 1;
                }
            }

            return value.substring(0, Math.max(0, low)) + suffix;
        }
    }

    /**
     * Holds only a class name. discoverHooksForMod keys these by that name, so each class appears
     * at most once in the cached list.
     */
    @Environment(EnvType.CLIENT)
    private record ReflectiveReloadHook(String className) {}
}
