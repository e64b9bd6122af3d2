/*
 * Client-side screen for a container menu that lists saved locations and, for the pocket owner,
 * the visitors inside the pocket. Everything is drawn at 0.8 scale around the screen centre.
 * Location and visitor data come from VoidDaggerClientState, which m_7856_ clears before asking
 * the server for the list, and changes to locations or visitors are sent back as
 * VoidDaggerNetworking payloads. The screen itself keeps only view state: tab, open dialog,
 * selected ids, search and dialog text, focus flags and scroll offset. Each frame m_88315_
 * converts the mouse into unscaled coordinates and m_7286_ draws background, overlays, search box,
 * list, details, action buttons and finally any dialog on top. Click, scroll, key and character
 * handlers send input first to an open dialog, then to focused text, then to the panel regions,
 * using the same relative rectangles as the drawing code, so a layout constant changed in one
 * place must change in the other.
 */
package com.cyrabex.pocketdimension.client;

import com.cyrabex.pocketdimension.PocketDimensionMod;
import com.cyrabex.pocketdimension.menu.VoidDaggerMenu;
import com.cyrabex.pocketdimension.network.VoidDaggerNetworking;
import com.cyrabex.pocketdimension.server.SavedRiftLocation;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.SharedConstants;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

public final class VoidDaggerScreen extends AbstractContainerScreen<VoidDaggerMenu> {
    private static final ResourceLocation GUI_TEXTURE = new ResourceLocation("riftbound", "textures/gui/rift_tablet_ui.png");
    /**
     * The full 1400x1120 texture region is drawn into the 350x280 panel, a 4:1 reduction on both
     * axes.
     */
    private static final int TEXTURE_WIDTH = 1400;
    private static final int TEXTURE_HEIGHT = 1120;

    private static final int GUI_WIDTH = 350;
    private static final int GUI_HEIGHT = 280;
    /**
     * Applied around the screen centre in m_88315_, and undone for mouse input by toUiX and toUiY,
     * so all three must use this same value.
     */
    private static final float UI_SCALE = 0.8F;

    /**
     * These layout rectangles are relative to the panel origin (f_97735_, f_97736_) and are shared
     * by the drawing and hit-testing code.
     */
    private static final int SEARCH_X = 62;
    private static final int SEARCH_Y = 34;
    private static final int SEARCH_W = 128;
    private static final int SEARCH_H = 17;

    private static final int LIST_X = 60;
    private static final int LIST_Y = 57;
    private static final int LIST_W = 132;
    private static final int LIST_H = 178;
    /**
     * Each list row is 30 tall, so the 178-tall list shows five full rows plus part of a sixth;
     * clampScroll and both row-click index calculations depend on this value.
     */
    private static final int ROW_H = 30;

    private static final int DETAILS_X = 205;
    private static final int DETAILS_Y = 42;
    private static final int DETAILS_W = 118;
    private static final int DETAILS_H = 181;

    /**
     * A tall narrow strip on the right that sends the open-pocket request from any tab.
     */
    private static final int POCKET_X = 328;
    private static final int POCKET_Y = 90;
    private static final int POCKET_W = 17;
    private static final int POCKET_H = 96;

    /**
     * All action buttons share this top edge; their x positions come from actionX.
     */
    private static final int ACTION_Y = 235;
    private static final int ACTION_SIZE = 24;

    /**
     * Formats each location's createdAt value in the system default time zone.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("MMM d, yyyy").withZone(ZoneId.systemDefault());

    private Tab tab = Tab.SAVED;
    private Modal modal = Modal.NONE;
    /**
     * Ids rather than entries are kept, so a selection survives list refreshes and is resolved on
     * each use through selected() or selectedGuest().
     */
    private UUID selectedId;
    private UUID selectedGuestId;
    private String search = "";
    private String modalText = "";
    private boolean searchFocused;
    private boolean modalTextFocused;
    /**
     * Vertical offset of the list in pixels, held between 0 and the clampScroll maximum; 0 puts
     * the first row at the top of the list.
     */
    private double scrollPixels;

    public VoidDaggerScreen(VoidDaggerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = GUI_WIDTH;
        this.f_97727_ = GUI_HEIGHT;
        this.f_97731_ = 10000;
        this.f_97729_ = 10000;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The state is cleared before the request is sent, so a reply that arrives afterwards is
        // not wiped by the clear.
        VoidDaggerClientState.clear();
        VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.RequestLocationListPayload());
    }

    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Title and inventory labels are not drawn.
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Hover tests further down compare against panel rectangles in unscaled space, so the raw
        // mouse position is converted first; the click and scroll handlers convert with the same
        // helpers so hover and click always agree.
        int uiMouseX = toUiX(mouseX);
        int uiMouseY = toUiY(mouseY);

        // The calls between m_85836_ and m_85849_ move to the screen centre, apply UI_SCALE and
        // move back, so everything shrinks towards the centre; the tooltip is drawn before
        // m_85849_ and so shares that scale.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_96543_ * 0.5F, f_96544_ * 0.5F, 0.0F);
        graphics.m_280168_().m_85841_(UI_SCALE, UI_SCALE, 1.0F);
        graphics.m_280168_().m_252880_(-f_96543_ * 0.5F, -f_96544_ * 0.5F, 0.0F);
        super.m_88315_(graphics, uiMouseX, uiMouseY, partialTick);
        renderHoverTooltip(graphics, uiMouseX, uiMouseY);
        graphics.m_280168_().m_85849_();
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Order matters here: background first, overlays next, and the dialog last so its dimming
        // layer covers every other widget.
        graphics.m_280411_(GUI_TEXTURE, f_97735_, f_97736_, GUI_WIDTH, GUI_HEIGHT, 0.0F, 0.0F, TEXTURE_WIDTH, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        renderButtonOverlays(graphics, mouseX, mouseY);
        renderSearch(graphics);
        renderLocationList(graphics, mouseX, mouseY);
        renderDetails(graphics);
        renderActionButtons(graphics, mouseX, mouseY);
        if (modal != Modal.NONE) {
            renderModal(graphics, mouseX, mouseY);
        }
    }

    /**
     * Hover and disabled shading for the sidebar, the pocket strip and the action buttons, drawn
     * before the widgets that sit on them.
     */
    private void renderButtonOverlays(GuiGraphics graphics, int mouseX, int mouseY) {
        drawTabOverlay(graphics, mouseX, mouseY, Tab.SAVED, 25, 31);
        drawTabOverlay(graphics, mouseX, mouseY, Tab.FAVORITES, 25, 63);
        drawTabOverlay(graphics, mouseX, mouseY, Tab.MANAGE, 25, 95);
        drawSidebarButtonOverlay(graphics, mouseX, mouseY, 25, 126, false);

        // The fifth sidebar button is drawn only for the pocket owner, with a bright outline while
        // the pocket tab is active.
        if (VoidDaggerClientState.pocketOwner()) {
            graphics.m_280509_(f_97735_ + 22, f_97736_ + 157, f_97735_ + 51, f_97736_ + 186, 0xFF120C19);
            graphics.m_280637_(f_97735_ + 22, f_97736_ + 157, 29, 29, tab == Tab.POCKET ? 0xFF9B39F4 : 0xFF332044);
            graphics.m_280056_(f_96547_, "P", f_97735_ + 33, f_97736_ + 167, 0xFFD49AFF, false);
            drawTabOverlay(graphics, mouseX, mouseY, Tab.POCKET, 25, 158);
        }

        // The pocket strip is never shaded as disabled, matching the click handler, which accepts
        // it on every tab.
        drawButtonOverlay(graphics, mouseX, mouseY, POCKET_X, POCKET_Y, POCKET_W, POCKET_H, false);

        // On the pocket tab one 118-wide kick button replaces the four action buttons and is
        // disabled until a visitor is selected.
        if (tab == Tab.POCKET) {
            drawButtonOverlay(graphics, mouseX, mouseY, 205, ACTION_Y, 118, ACTION_SIZE, selectedGuest() == null);
            return;
        }

        // Every location action needs a selection, so all four buttons share one disabled flag.
        boolean hasSelection = selected() != null;
        drawButtonOverlay(graphics, mouseX, mouseY, actionX(0), ACTION_Y, ACTION_SIZE, ACTION_SIZE, !hasSelection);
        drawButtonOverlay(graphics, mouseX, mouseY, actionX(1), ACTION_Y, ACTION_SIZE, ACTION_SIZE, !hasSelection);
        drawButtonOverlay(graphics, mouseX, mouseY, actionX(2), ACTION_Y, ACTION_SIZE, ACTION_SIZE, !hasSelection);
        drawButtonOverlay(graphics, mouseX, mouseY, actionX(3), ACTION_Y, ACTION_SIZE, ACTION_SIZE, !hasSelection);
    }

    /**
     * The active tab gets an extra translucent fill inset 3 pixels, 21x21 inside the 27x28 hit
     * area.
     */
    private void drawTabOverlay(GuiGraphics graphics, int mouseX, int mouseY, Tab candidate, int x, int y) {
        drawSidebarButtonOverlay(graphics, mouseX, mouseY, x, y, false);
        if (tab == candidate) {
            graphics.m_280509_(f_97735_ + x + 3, f_97736_ + y + 3, f_97735_ + x + 24, f_97736_ + y + 24, 0x222A0A55);
        }
    }

    /**
     * The hit area is 27x28, but the highlight starts 3 left and 1 up and is 29 wide; the first
     * button (y 31) grows 2 upward and the save button (y 126) grows 1 downward. Example: y 31
     * gives a highlight from 28 to 58, 30 tall.
     */
    private void drawSidebarButtonOverlay(GuiGraphics graphics, int mouseX, int mouseY, int x, int y, boolean disabled) {
        boolean hover = insideRelative(mouseX, mouseY, x, y, 27, 28);
        int visualX = f_97735_ + x - 3;
        int topExtra = y == 31 ? 2 : 0;
        int bottomExtra = y == 126 ? 1 : 0;
        int visualY = f_97736_ + y - 1 - topExtra;
        int visualW = 29;
        int visualH = 28 + topExtra + bottomExtra;
        if (disabled) {
            graphics.m_280509_(visualX, visualY, visualX + visualW, visualY + visualH, 0x88000000);
        } else if (hover) {
            graphics.m_280509_(visualX, visualY, visualX + visualW, visualY + visualH, 0x2A2A0A55);
            graphics.m_280637_(visualX, visualY, visualW, visualH, 0xFF9B39F4);
        }
    }

    /**
     * Disabled takes priority over hover, so a disabled button never shows the highlight outline.
     */
    private void drawButtonOverlay(GuiGraphics graphics, int mouseX, int mouseY, int x, int y, int width, int height, boolean disabled) {
        boolean hover = insideRelative(mouseX, mouseY, x, y, width, height);
        if (disabled) {
            graphics.m_280509_(f_97735_ + x, f_97736_ + y, f_97735_ + x + width, f_97736_ + y + height, 0x88000000);
        } else if (hover) {
            graphics.m_280509_(f_97735_ + x, f_97736_ + y, f_97735_ + x + width, f_97736_ + y + height, 0x332A0A55);
            graphics.m_280637_(f_97735_ + x, f_97736_ + y, width, height, 0xFF9B39F4);
        }
    }

    private void renderSearch(GuiGraphics graphics) {
        int x = f_97735_ + SEARCH_X;
        int y = f_97736_ + SEARCH_Y;
        graphics.m_280509_(x, y, x + SEARCH_W, y + SEARCH_H, 0xCC09060D);
        graphics.m_280637_(x, y, SEARCH_W, SEARCH_H, searchFocused ? 0xFF9B39F4 : 0xFF2A1A39);
        // On the pocket tab the box shows only a fixed label; on other tabs the placeholder
        // appears while the search is empty and unfocused.
        String value = tab == Tab.POCKET ? "Pocket Visitors" : (search.isEmpty() && !searchFocused ? "Search..." : search);
        int color = search.isEmpty() && !searchFocused ? 0xFF6E5F7F : 0xFFD8C7EF;
        graphics.m_280056_(f_96547_, fitToWidth(value, SEARCH_W - 14), x + 8, y + 5, color, false);
        // The cursor shows only in even 10-step spans of f_96541_.f_91073_.m_46467_(), so it
        // blinks; when f_91073_ is null it stays visible. Its x is the drawn width of the fitted
        // search text, measured with a limit 2 pixels narrower than the text itself.
        if (tab != Tab.POCKET && searchFocused && (f_96541_.f_91073_ == null || (f_96541_.f_91073_.m_46467_() / 10L) % 2L == 0L)) {
            int cursorX = x + 8 + f_96547_.m_92895_(fitToWidth(search, SEARCH_W - 16));
            graphics.m_280509_(cursorX, y + 5, cursorX + 1, y + 14, 0xFFD8C7EF);
        }
    }

    private void renderActionButtons(GuiGraphics graphics, int mouseX, int mouseY) {
        if (tab == Tab.POCKET) {
            renderPocketActions(graphics, mouseX, mouseY);
            return;
        }

        // Index 3 is the delete button and takes reddish colours; disabled buttons use the same
        // dark fills at every index, and the bright hover outline shows only when enabled.
        boolean disabled = selected() == null;
        for (int i = 0; i < 4; i++) {
            int x = f_97735_ + actionX(i);
            int y = f_97736_ + ACTION_Y;
            boolean hover = insideRelative(mouseX, mouseY, actionX(i), ACTION_Y, ACTION_SIZE, ACTION_SIZE);
            int base = i == 3 ? 0xFF1F0A12 : 0xFF120C19;
            int inner = i == 3 ? 0xFF35101D : 0xFF1D1427;
            graphics.m_280509_(x, y, x + ACTION_SIZE, y + ACTION_SIZE, disabled ? 0xAA07050A : base);
            graphics.m_280509_(x + 2, y + 2, x + ACTION_SIZE - 2, y + ACTION_SIZE - 2, disabled ? 0x55000000 : inner);
            graphics.m_280637_(x, y, ACTION_SIZE, ACTION_SIZE, hover && !disabled
                    ? (i == 3 ? 0xFFFF6688 : 0xFF9B39F4)
                    : (i == 3 ? 0xFF6B2638 : 0xFF332044));
            drawActionIcon(graphics, i, x, y, disabled);
        }
    }

    /**
     * The five shades all dim together when disabled. The delete icon swaps in its own reddish set
     * but keeps the dimmed shades when disabled. Indexes 0 to 2 map to open, favourite and rename,
     * in the same order as the actionX checks in the click handler.
     */
    private void drawActionIcon(GuiGraphics graphics, int index, int x, int y, boolean disabled) {
        int outline = disabled ? 0xFF21182A : 0xFF160B25;
        int shadow = disabled ? 0xFF443650 : 0xFF4C216C;
        int primary = disabled ? 0xFF5B4868 : 0xFF9144C7;
        int bright = disabled ? 0xFF766581 : 0xFFD49AFF;
        int cyan = disabled ? 0xFF64777D : 0xFF72E7FF;

        switch (index) {
            case 0 -> drawOpenRiftIcon(graphics, x, y, outline, shadow, primary, bright, cyan);
            case 1 -> drawFavoriteIcon(graphics, x, y, outline, shadow, primary, bright, cyan);
            case 2 -> drawRenameIcon(graphics, x, y, outline, shadow, primary, bright, cyan);
            default -> drawDeleteIcon(graphics, x, y, outline,
                    disabled ? shadow : 0xFF78243C,
                    disabled ? primary : 0xFFC34466,
                    disabled ? bright : 0xFFFF91AD,
                    disabled ? cyan : 0xFFFFC1D0);
        }
    }

    /**
     * The label is centred by subtracting its drawn width from the 118-pixel button width and
     * halving the rest.
     */
    private void renderPocketActions(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean disabled = selectedGuest() == null;
        int x = f_97735_ + 205;
        int y = f_97736_ + ACTION_Y;
        boolean hover = insideRelative(mouseX, mouseY, 205, ACTION_Y, 118, ACTION_SIZE);
        graphics.m_280509_(x, y, x + 118, y + ACTION_SIZE, disabled ? 0xAA07050A : 0xFF35101D);
        graphics.m_280637_(x, y, 118, ACTION_SIZE, hover && !disabled ? 0xFFFF6688 : 0xFF6B2638);
        String label = disabled ? "Select a visitor" : "Kick Visitor";
        graphics.m_280056_(f_96547_, label, x + (118 - f_96547_.m_92895_(label)) / 2, y + 8, disabled ? 0xFF6E5F7F : 0xFFFFB2C5, false);
    }

    /**
     * Icons are built from filled rectangles offset inside the 24x24 button; outline blocks are
     * drawn first and the coloured blocks are painted over them.
     */
    private void drawFavoriteIcon(GuiGraphics graphics, int x, int y, int outline, int shadow, int primary, int bright, int cyan) {
        graphics.m_280509_(x + 7, y + 5, x + 11, y + 7, outline);
        graphics.m_280509_(x + 14, y + 5, x + 18, y + 7, outline);
        graphics.m_280509_(x + 5, y + 7, x + 20, y + 12, outline);
        graphics.m_280509_(x + 7, y + 12, x + 18, y + 15, outline);
        graphics.m_280509_(x + 9, y + 15, x + 16, y + 18, outline);
        graphics.m_280509_(x + 11, y + 18, x + 14, y + 20, outline);

        graphics.m_280509_(x + 7, y + 7, x + 11, y + 10, bright);
        graphics.m_280509_(x + 14, y + 7, x + 18, y + 10, primary);
        graphics.m_280509_(x + 7, y + 10, x + 18, y + 12, primary);
        graphics.m_280509_(x + 9, y + 12, x + 16, y + 15, primary);
        graphics.m_280509_(x + 11, y + 15, x + 14, y + 18, shadow);
        graphics.m_280509_(x + 10, y + 8, x + 12, y + 10, cyan);
    }

    /**
     * The arrow icon draws its diagonal cyan stroke as five overlapping 3x3 blocks, stepping 2
     * right and 2 up each time.
     */
    private void drawOpenRiftIcon(GuiGraphics graphics, int x, int y, int outline, int shadow, int primary, int bright, int cyan) {
        graphics.m_280509_(x + 9, y + 4, x + 16, y + 6, outline);
        graphics.m_280509_(x + 7, y + 6, x + 10, y + 9, outline);
        graphics.m_280509_(x + 15, y + 6, x + 18, y + 10, outline);
        graphics.m_280509_(x + 6, y + 9, x + 9, y + 17, outline);
        graphics.m_280509_(x + 16, y + 9, x + 19, y + 17, outline);
        graphics.m_280509_(x + 8, y + 17, x + 11, y + 20, outline);
        graphics.m_280509_(x + 14, y + 17, x + 17, y + 20, outline);
        graphics.m_280509_(x + 11, y + 19, x + 15, y + 21, outline);

        graphics.m_280509_(x + 9, y + 6, x + 11, y + 9, bright);
        graphics.m_280509_(x + 15, y + 8, x + 17, y + 15, primary);
        graphics.m_280509_(x + 8, y + 10, x + 10, y + 16, primary);
        graphics.m_280509_(x + 10, y + 17, x + 15, y + 19, shadow);
        graphics.m_280509_(x + 7, y + 17, x + 10, y + 20, cyan);
        graphics.m_280509_(x + 9, y + 15, x + 12, y + 18, cyan);
        graphics.m_280509_(x + 11, y + 13, x + 14, y + 16, cyan);
        graphics.m_280509_(x + 13, y + 11, x + 16, y + 14, cyan);
        graphics.m_280509_(x + 15, y + 9, x + 18, y + 12, cyan);

        graphics.m_280509_(x + 17, y + 7, x + 20, y + 10, bright);
        graphics.m_280509_(x + 18, y + 7, x + 21, y + 8, outline);
        graphics.m_280509_(x + 19, y + 7, x + 21, y + 11, outline);
    }

    private void drawRenameIcon(GuiGraphics graphics, int x, int y, int outline, int shadow, int primary, int bright, int cyan) {
        // Diagonal dagger/rename nib, drawn as stacked blocks instead of smooth paths.
        graphics.m_280509_(x + 5, y + 15, x + 18, y + 21, outline);
        graphics.m_280509_(x + 7, y + 17, x + 16, y + 19, shadow);
        graphics.m_280509_(x + 8, y + 18, x + 14, y + 19, primary);
        graphics.m_280509_(x + 7, y + 13, x + 10, y + 17, outline);
        graphics.m_280509_(x + 9, y + 11, x + 12, y + 15, outline);
        graphics.m_280509_(x + 11, y + 9, x + 14, y + 13, outline);
        graphics.m_280509_(x + 13, y + 7, x + 16, y + 11, outline);
        graphics.m_280509_(x + 15, y + 5, x + 20, y + 9, outline);

        graphics.m_280509_(x + 8, y + 13, x + 10, y + 16, cyan);
        graphics.m_280509_(x + 10, y + 11, x + 12, y + 14, bright);
        graphics.m_280509_(x + 12, y + 9, x + 14, y + 12, primary);
        graphics.m_280509_(x + 14, y + 7, x + 17, y + 10, bright);
        graphics.m_280509_(x + 16, y + 6, x + 19, y + 8, primary);
        graphics.m_280509_(x + 15, y + 10, x + 17, y + 13, shadow);
    }

    /**
     * The lid and can outlines come first, then the body and the two slot columns are painted
     * inside them.
     */
    private void drawDeleteIcon(GuiGraphics graphics, int x, int y, int outline, int shadow, int primary, int bright, int cyan) {
        graphics.m_280509_(x + 10, y + 4, x + 15, y + 6, outline);
        graphics.m_280509_(x + 8, y + 6, x + 17, y + 8, outline);
        graphics.m_280509_(x + 6, y + 8, x + 19, y + 11, outline);
        graphics.m_280509_(x + 7, y + 11, x + 18, y + 20, outline);
        graphics.m_280509_(x + 9, y + 6, x + 16, y + 8, bright);

        graphics.m_280509_(x + 8, y + 9, x + 17, y + 11, primary);
        graphics.m_280509_(x + 9, y + 11, x + 16, y + 19, shadow);
        graphics.m_280509_(x + 10, y + 12, x + 12, y + 18, primary);
        graphics.m_280509_(x + 13, y + 12, x + 15, y + 18, primary);
        graphics.m_280509_(x + 11, y + 13, x + 14, y + 15, cyan);
        graphics.m_280509_(x + 12, y + 12, x + 13, y + 17, bright);
    }

    private void renderLocationList(GuiGraphics graphics, int mouseX, int mouseY) {
        if (tab == Tab.POCKET) {
            renderPocketGuestList(graphics, mouseX, mouseY);
            return;
        }

        // Filtering, scroll clamping and selection pruning all happen while drawing. A selection
        // hidden by the search or the favourites tab is therefore dropped here, and the details
        // and action buttons drawn afterwards see no selection.
        List<VoidDaggerNetworking.LocationEntry> locations = filteredLocations();
        clampScroll(locations.size());
        keepSelectionValid(locations);

        // m_280588_ receives the list rectangle before the rows are drawn and m_280618_ is called
        // at the end; both branches must reach that closing call.
        graphics.m_280588_(f_97735_ + LIST_X, f_97736_ + LIST_Y, f_97735_ + LIST_X + LIST_W, f_97736_ + LIST_Y + LIST_H);
        if (locations.isEmpty()) {
            graphics.m_280056_(f_96547_, "No saved locations", f_97735_ + LIST_X + 17, f_97736_ + LIST_Y + 58, 0xFF6E5F7F, false);
        } else {
            for (int i = 0; i < locations.size(); i++) {
                // Row top in screen space: row i starts i*30 below the list top, shifted up by the
                // scroll. Example: with scroll 45, row 2 starts 60 - 45 = 15 below the list top.
                int rowY = f_97736_ + LIST_Y + (int) Math.round(i * ROW_H - scrollPixels);
                // Rows lying wholly above or below the list are skipped.
                if (rowY > f_97736_ + LIST_Y + LIST_H || rowY + ROW_H < f_97736_ + LIST_Y) {
                    continue;
                }
                VoidDaggerNetworking.LocationEntry location = locations.get(i);
                boolean selected = location.id().equals(selectedId);
                boolean hover = mouseX >= f_97735_ + LIST_X && mouseX < f_97735_ + LIST_X + LIST_W && mouseY >= rowY && mouseY < rowY + ROW_H;
                if (selected) {
                    graphics.m_280509_(f_97735_ + LIST_X + 1, rowY + 1, f_97735_ + LIST_X + LIST_W - 2, rowY + ROW_H - 1, 0x552A0A55);
                    graphics.m_280637_(f_97735_ + LIST_X + 1, rowY + 1, LIST_W - 3, ROW_H - 2, 0xFF7E23C8);
                } else if (hover) {
                    graphics.m_280509_(f_97735_ + LIST_X + 1, rowY + 1, f_97735_ + LIST_X + LIST_W - 2, rowY + ROW_H - 1, 0x2F7E23C8);
                }
                // Favourites get a "* " prefix in the list only; the details panel shows the plain
                // name.
                String name = (location.favorite() ? "* " : "") + location.name();
                graphics.m_280056_(f_96547_, fitToWidth(name, LIST_W - 18), f_97735_ + LIST_X + 9, rowY + 6, 0xFFE7D8FF, false);
                graphics.m_280056_(f_96547_, fitToWidth(displayDimension(location.dimension()), LIST_W - 18), f_97735_ + LIST_X + 9, rowY + 17, 0xFF8B7C9B, false);
            }
        }
        graphics.m_280618_();
    }

    private void renderPocketGuestList(GuiGraphics graphics, int mouseX, int mouseY) {
        List<VoidDaggerNetworking.PocketGuest> guests = VoidDaggerClientState.pocketGuests();
        // Unlike the location list, every visitor row is drawn and left to the list bounds passed
        // to m_280588_.
        clampScroll(guests.size());
        // Drops the selected visitor once they are no longer in the guest list.
        if (selectedGuestId != null && guests.stream().noneMatch(guest -> guest.id().equals(selectedGuestId))) {
            selectedGuestId = null;
        }

        graphics.m_280588_(f_97735_ + LIST_X, f_97736_ + LIST_Y, f_97735_ + LIST_X + LIST_W, f_97736_ + LIST_Y + LIST_H);
        if (guests.isEmpty()) {
            graphics.m_280056_(f_96547_, "No visitors inside", f_97735_ + LIST_X + 18, f_97736_ + LIST_Y + 58, 0xFF6E5F7F, false);
        } else {
            for (int i = 0; i < guests.size(); i++) {
                int rowY = f_97736_ + LIST_Y + (int) Math.round(i * ROW_H - scrollPixels);
                VoidDaggerNetworking.PocketGuest guest = guests.get(i);
                boolean selected = guest.id().equals(selectedGuestId);
                boolean hover = mouseX >= f_97735_ + LIST_X && mouseX < f_97735_ + LIST_X + LIST_W && mouseY >= rowY && mouseY < rowY + ROW_H;
                if (selected) {
                    graphics.m_280509_(f_97735_ + LIST_X + 1, rowY + 1, f_97735_ + LIST_X + LIST_W - 2, rowY + ROW_H - 1, 0x554B1026);
                    graphics.m_280637_(f_97735_ + LIST_X + 1, rowY + 1, LIST_W - 3, ROW_H - 2, 0xFFFF6688);
                } else if (hover) {
                    graphics.m_280509_(f_97735_ + LIST_X + 1, rowY + 1, f_97735_ + LIST_X + LIST_W - 2, rowY + ROW_H - 1, 0x2F7E23C8);
                }
                graphics.m_280056_(f_96547_, fitToWidth(guest.name(), LIST_W - 18), f_97735_ + LIST_X + 9, rowY + 10, 0xFFE7D8FF, false);
            }
        }
        graphics.m_280618_();
    }

    private void renderDetails(GuiGraphics graphics) {
        if (tab == Tab.POCKET) {
            renderPocketDetails(graphics);
            return;
        }

        VoidDaggerNetworking.LocationEntry selected = selected();
        int x = f_97735_ + DETAILS_X;
        int y = f_97736_ + DETAILS_Y;
        // With no selection the panel shows usage hints in place of the location fields.
        if (selected == null) {
            drawCenteredPanelLine(graphics, "Select a location", x, y + 52, DETAILS_W, 0xFF7F6E92);
            drawCenteredPanelLine(graphics, "Arrow cuts a path", x, y + 67, DETAILS_W, 0xFF5F4D70);
            drawCenteredPanelLine(graphics, "Heart favorites", x, y + 86, DETAILS_W, 0xFF7F6E92);
            drawCenteredPanelLine(graphics, "Grid renames", x, y + 101, DETAILS_W, 0xFF5F4D70);
            drawCenteredPanelLine(graphics, "Trash deletes", x, y + 116, DETAILS_W, 0xFF7F6E92);
            drawCenteredPanelLine(graphics, "Side glyph: pocket", x, y + 140, DETAILS_W, 0xFF5F4D70);
            return;
        }

        graphics.m_280056_(f_96547_, fitToWidth(selected.name(), DETAILS_W - 18), x + 9, y + 14, 0xFFF0E8FF, false);

        graphics.m_280056_(f_96547_, "Dimension", x + 9, y + 38, 0xFF7F6E92, false);
        graphics.m_280056_(f_96547_, fitToWidth(displayDimension(selected.dimension()), DETAILS_W - 18), x + 9, y + 49, 0xFFD8C7EF, false);

        graphics.m_280056_(f_96547_, "Favorite", x + 9, y + 69, 0xFF7F6E92, false);
        graphics.m_280056_(f_96547_, selected.favorite() ? "Yes" : "No", x + 9, y + 80, selected.favorite() ? 0xFFFFDC74 : 0xFFD8C7EF, false);

        graphics.m_280056_(f_96547_, "Void Point", x + 9, y + 100, 0xFF7F6E92, false);
        graphics.m_280056_(f_96547_, selected.riftOpen() ? "Open" : "Closed", x + 9, y + 111, selected.riftOpen() ? 0xFFB15CFF : 0xFFD8C7EF, false);

        graphics.m_280056_(f_96547_, "Saved", x + 9, y + 131, 0xFF7F6E92, false);
        // createdAt is read as epoch milliseconds.
        graphics.m_280056_(f_96547_, DATE_FORMAT.format(Instant.ofEpochMilli(selected.createdAt())), x + 9, y + 142, 0xFFD8C7EF, false);

        graphics.m_280056_(f_96547_, fitToWidth("Use arrow to open", DETAILS_W - 18), x + 9, y + 166, 0xFF7F6E92, false);
        graphics.m_280056_(f_96547_, fitToWidth("a Void Point.", DETAILS_W - 18), x + 9, y + 177, 0xFF5F4D70, false);
    }

    private void renderPocketDetails(GuiGraphics graphics) {
        int x = f_97735_ + DETAILS_X;
        int y = f_97736_ + DETAILS_Y;
        VoidDaggerNetworking.PocketGuest guest = selectedGuest();

        graphics.m_280056_(f_96547_, "Owner Controls", x + 9, y + 14, 0xFFF0E8FF, false);
        graphics.m_280056_(f_96547_, "Players Inside", x + 9, y + 42, 0xFF7F6E92, false);
        // The visitor count comes from the whole guest list and does not depend on the selection.
        graphics.m_280056_(f_96547_, Integer.toString(VoidDaggerClientState.pocketGuests().size()), x + 9, y + 54, 0xFFD8C7EF, false);

        if (guest == null) {
            drawCenteredPanelLine(graphics, "Select a visitor", x, y + 91, DETAILS_W, 0xFF7F6E92);
            drawCenteredPanelLine(graphics, "to remove them", x, y + 106, DETAILS_W, 0xFF5F4D70);
            return;
        }

        graphics.m_280056_(f_96547_, "Selected", x + 9, y + 84, 0xFF7F6E92, false);
        graphics.m_280056_(f_96547_, fitToWidth(guest.name(), DETAILS_W - 18), x + 9, y + 96, 0xFFFFB2C5, false);

        graphics.m_280056_(f_96547_, "Returns them to", x + 9, y + 126, 0xFF7F6E92, false);
        graphics.m_280056_(f_96547_, "their entry point.", x + 9, y + 138, 0xFF5F4D70, false);
    }

    private void renderModal(GuiGraphics graphics, int mouseX, int mouseY) {
        // Size and position must match clickModal: the delete dialog is 154x70, the text dialogs
        // 164x86, centred in the panel. Example: delete gives an x offset of (350-154)/2 = 98 and
        // a y offset of (280-70)/2 = 105.
        int width = modal == Modal.DELETE ? 154 : 164;
        int height = modal == Modal.DELETE ? 70 : 86;
        int x = f_97735_ + (GUI_WIDTH - width) / 2;
        int y = f_97736_ + (GUI_HEIGHT - height) / 2;

        // The translucent layer over the whole panel is drawn first so the dialog sits on top of
        // it.
        graphics.m_280509_(f_97735_, f_97736_, f_97735_ + GUI_WIDTH, f_97736_ + GUI_HEIGHT, 0x99000000);
        graphics.m_280509_(x, y, x + width, y + height, 0xFF120D18);
        graphics.m_280637_(x, y, width, height, 0xFF7E23C8);
        graphics.m_280637_(x + 3, y + 3, width - 6, height - 6, 0xFF22142E);

        if (modal == Modal.DELETE) {
            graphics.m_280056_(f_96547_, "Delete location?", x + 20, y + 16, 0xFFFFD6E8, false);
            graphics.m_280056_(f_96547_, "This cannot be undone.", x + 15, y + 29, 0xFF8B7C9B, false);
            // insideRelative() adds the GUI origin back, so the absolute modal x and y are converted
            // to GUI-relative coordinates first.
            modalButton(graphics, x + 26, y + 48, 42, 14, "Delete", 0xFFFF7A9E, insideRelative(mouseX, mouseY, x - f_97735_ + 26, y - f_97736_ + 48, 42, 14));
            modalButton(graphics, x + 87, y + 48, 42, 14, "Cancel", 0xFFD8C7EF, insideRelative(mouseX, mouseY, x - f_97735_ + 87, y - f_97736_ + 48, 42, 14));
            return;
        }

        // Save and rename share one text dialog; only the heading differs.
        graphics.m_280056_(f_96547_, modal == Modal.SAVE ? "Location Name" : "Rename Location", x + 16, y + 15, 0xFFD8C7EF, false);
        int fieldX = x + 15;
        int fieldY = y + 31;
        graphics.m_280509_(fieldX, fieldY, fieldX + width - 30, fieldY + 16, 0xFF08060B);
        graphics.m_280637_(fieldX, fieldY, width - 30, 16, modalTextFocused ? 0xFF9B39F4 : 0xFF2B2038);
        graphics.m_280056_(f_96547_, fitToWidth(modalText, width - 42), fieldX + 5, fieldY + 5, 0xFFF0E8FF, false);
        if (modalTextFocused && (f_96541_.f_91073_ == null || (f_96541_.f_91073_.m_46467_() / 10L) % 2L == 0L)) {
            // As in the search box, the cursor position is measured with a limit 2 pixels narrower
            // than the text drawn above it.
            int cursorX = fieldX + 5 + f_96547_.m_92895_(fitToWidth(modalText, width - 44));
            graphics.m_280509_(cursorX, fieldY + 5, cursorX + 1, fieldY + 14, 0xFFF0E8FF);
        }
        modalButton(graphics, x + 31, y + 62, 40, 14, "Save", 0xFFD8C7EF, insideRelative(mouseX, mouseY, x - f_97735_ + 31, y - f_97736_ + 62, 40, 14));
        modalButton(graphics, x + 93, y + 62, 46, 14, "Cancel", 0xFFD8C7EF, insideRelative(mouseX, mouseY, x - f_97735_ + 93, y - f_97736_ + 62, 46, 14));
    }

    /**
     * The text is centred horizontally and placed 3 pixels below the top edge.
     */
    private void modalButton(GuiGraphics graphics, int x, int y, int width, int height, String text, int color, boolean hover) {
        graphics.m_280509_(x, y, x + width, y + height, hover ? 0xFF2B1440 : 0xFF1A1024);
        graphics.m_280637_(x, y, width, height, hover ? 0xFF9B39F4 : 0xFF3B2850);
        graphics.m_280056_(f_96547_, text, x + (width - f_96547_.m_92895_(text)) / 2, y + 3, color, false);
    }

    private void renderHoverTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        String tooltip = hoveredTooltip(mouseX, mouseY);
        if (tooltip != null) {
            // Drawn inside the scaled pose with converted coordinates, so the tooltip appears at
            // the pointer.
            graphics.m_280557_(f_96547_, Component.m_237113_(tooltip), mouseX, mouseY);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Converted into the same unscaled space the drawing uses, so the rectangles below line up
        // with what is on screen.
        mouseX = toUiX(mouseX);
        mouseY = toUiY(mouseY);

        // An open dialog captures every click, even outside its bounds, so nothing behind it
        // reacts.
        if (modal != Modal.NONE) {
            return clickModal(mouseX, mouseY);
        }

        // Focus is updated for every mouse button before the left-button check. A click anywhere
        // outside the box unfocuses the search, and on the pocket tab the box never gains focus.
        searchFocused = tab != Tab.POCKET && insideRelative(mouseX, mouseY, SEARCH_X, SEARCH_Y, SEARCH_W, SEARCH_H);
        if (button != 0) {
            return super.m_6375_(mouseX, mouseY, button);
        }

        // Sidebar hit areas use the same 27x28 rectangles as the overlays and tooltips; the pocket
        // tab responds only for the pocket owner.
        if (insideRelative(mouseX, mouseY, 25, 31, 27, 28)) { setTab(Tab.SAVED); return true; }
        if (insideRelative(mouseX, mouseY, 25, 63, 27, 28)) { setTab(Tab.FAVORITES); return true; }
        if (insideRelative(mouseX, mouseY, 25, 95, 27, 28)) { setTab(Tab.MANAGE); return true; }
        if (insideRelative(mouseX, mouseY, 25, 126, 27, 28)) { openModal(Modal.SAVE, ""); return true; }
        if (VoidDaggerClientState.pocketOwner() && insideRelative(mouseX, mouseY, 25, 158, 27, 28)) { setTab(Tab.POCKET); return true; }

        // The pocket strip works on every tab; m_7379_ is called right after the request is sent.
        if (insideRelative(mouseX, mouseY, POCKET_X, POCKET_Y, POCKET_W, POCKET_H)) {
            VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.OpenPocketRiftPayload());
            m_7379_();
            return true;
        }

        // On the pocket tab only row selection and the kick button are handled; other left clicks
        // go to super.
        if (tab == Tab.POCKET) {
            if (clickPocketGuestRow(mouseX, mouseY)) {
                return true;
            }
            // The click is consumed even with no visitor selected. After a kick the selection is
            // cleared at once rather than waiting for the guest list to change.
            if (insideRelative(mouseX, mouseY, 205, ACTION_Y, 118, ACTION_SIZE)) {
                VoidDaggerNetworking.PocketGuest guest = selectedGuest();
                if (guest != null) {
                    VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.KickPocketGuestPayload(guest.id()));
                    selectedGuestId = null;
                }
                return true;
            }
            return super.m_6375_(mouseX, mouseY, button);
        }

        if (clickLocationRow(mouseX, mouseY)) {
            return true;
        }

        VoidDaggerNetworking.LocationEntry selected = selected();
        // The open button consumes the click with or without a selection. The other three react
        // only when a location is selected and otherwise fall through to super.
        if (insideRelative(mouseX, mouseY, actionX(0), ACTION_Y, ACTION_SIZE, ACTION_SIZE)) {
            if (selected != null) {
                VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.OpenLocationRiftPayload(selected.id()));
                m_7379_();
            }
            return true;
        }
        if (selected != null && insideRelative(mouseX, mouseY, actionX(1), ACTION_Y, ACTION_SIZE, ACTION_SIZE)) {
            VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.ToggleFavoritePayload(selected.id()));
            return true;
        }
        if (selected != null && insideRelative(mouseX, mouseY, actionX(2), ACTION_Y, ACTION_SIZE, ACTION_SIZE)) {
            // Rename starts with the current name filled in; delete opens the confirmation dialog
            // with empty text.
            openModal(Modal.RENAME, selected.name());
            return true;
        }
        if (selected != null && insideRelative(mouseX, mouseY, actionX(3), ACTION_Y, ACTION_SIZE, ACTION_SIZE)) {
            openModal(Modal.DELETE, "");
            return true;
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Any click inside the list is consumed. The row is (offset below the list top + scroll) / 30,
     * truncated. Example: 45 below the top with scroll 20 gives 65 / 30 = 2, the third visitor. A
     * click below the last row keeps the old selection.
     */
    private boolean clickPocketGuestRow(double mouseX, double mouseY) {
        if (!insideRelative(mouseX, mouseY, LIST_X, LIST_Y, LIST_W, LIST_H)) {
            return false;
        }
        List<VoidDaggerNetworking.PocketGuest> guests = VoidDaggerClientState.pocketGuests();
        int index = (int) ((mouseY - f_97736_ - LIST_Y + scrollPixels) / ROW_H);
        if (index >= 0 && index < guests.size()) {
            selectedGuestId = guests.get(index).id();
        }
        return true;
    }

    /**
     * Uses the same row arithmetic as the visitor list, but indexes filteredLocations(), the order
     * that is rendered, so the row picked is the row drawn under the pointer.
     */
    private boolean clickLocationRow(double mouseX, double mouseY) {
        if (!insideRelative(mouseX, mouseY, LIST_X, LIST_Y, LIST_W, LIST_H)) {
            return false;
        }
        List<VoidDaggerNetworking.LocationEntry> locations = filteredLocations();
        int index = (int) ((mouseY - f_97736_ - LIST_Y + scrollPixels) / ROW_H);
        if (index >= 0 && index < locations.size()) {
            selectedId = locations.get(index).id();
        }
        return true;
    }

    /**
     * Recomputes the geometry used by renderModal; the hit tests are absolute because x and y
     * already include the panel origin.
     */
    private boolean clickModal(double mouseX, double mouseY) {
        int width = modal == Modal.DELETE ? 154 : 164;
        int height = modal == Modal.DELETE ? 70 : 86;
        int x = f_97735_ + (GUI_WIDTH - width) / 2;
        int y = f_97736_ + (GUI_HEIGHT - height) / 2;

        if (modal == Modal.DELETE) {
            // Delete acts on the location resolved at click time and clears the selection after
            // sending. A click outside both buttons leaves the dialog open.
            if (insideAbsolute(mouseX, mouseY, x + 26, y + 48, 42, 14)) {
                VoidDaggerNetworking.LocationEntry selected = selected();
                if (selected != null) {
                    VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.DeleteLocationPayload(selected.id()));
                    selectedId = null;
                }
                closeModal();
            } else if (insideAbsolute(mouseX, mouseY, x + 87, y + 48, 42, 14)) {
                closeModal();
            }
            return true;
        }

        // Focus follows the last click: inside the field focuses it, anywhere else unfocuses it,
        // and then typed characters and keys no longer edit the dialog text.
        modalTextFocused = insideAbsolute(mouseX, mouseY, x + 15, y + 31, width - 30, 16);
        if (insideAbsolute(mouseX, mouseY, x + 31, y + 62, 40, 14)) {
            confirmModal();
        } else if (insideAbsolute(mouseX, mouseY, x + 93, y + 62, 46, 14)) {
            closeModal();
        }
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollY) {
        mouseX = toUiX(mouseX);
        mouseY = toUiY(mouseY);

        // Each scroll step moves the list 12 pixels, and a positive scrollY moves towards the top.
        // The clamp uses the current tab's list, so a short list cannot scroll past its end.
        if (modal == Modal.NONE && insideRelative(mouseX, mouseY, LIST_X, LIST_Y, LIST_W, LIST_H)) {
            scrollPixels -= scrollY * 12.0;
            clampScroll(tab == Tab.POCKET ? VoidDaggerClientState.pocketGuests().size() : filteredLocations().size());
            return true;
        }
        return super.m_6050_(mouseX, mouseY, scrollY);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // keyCode 256 closes an open dialog and is consumed; with no dialog it goes to super.
        if (keyCode == 256) {
            if (modal != Modal.NONE) {
                closeModal();
                return true;
            }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }

        // While the dialog field has focus every key is consumed: 257 confirms, 259 removes the
        // last character, 261 empties the field and any other key does nothing, so keys never
        // reach super or the search box.
        if (modal != Modal.NONE && modalTextFocused) {
            if (keyCode == 257) {
                confirmModal();
                return true;
            }
            if (keyCode == 259 && !modalText.isEmpty()) {
                modalText = modalText.substring(0, modalText.length() - 1);
                return true;
            }
            if (keyCode == 261 && !modalText.isEmpty()) {
                modalText = "";
                return true;
            }
            return true;
        }

        if (searchFocused) {
            // 259 and 261 edit the search and reset the scroll to the top, because the filtered
            // list changes.
            if (keyCode == 259 && !search.isEmpty()) {
                search = search.substring(0, search.length() - 1);
                scrollPixels = 0.0;
                return true;
            }
            if (keyCode == 261 && !search.isEmpty()) {
                search = "";
                scrollPixels = 0.0;
                return true;
            }
            // Any other key except 257 is consumed without reaching super; only 257 is passed on.
            return keyCode != 257 || super.m_7933_(keyCode, scanCode, modifiers);
        }

        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Characters rejected by SharedConstants.m_136188_ are not handled here and return false.
        if (!SharedConstants.m_136188_(codePoint)) {
            return false;
        }

        if (modal != Modal.NONE && modalTextFocused) {
            // Characters past SavedRiftLocation.MAX_NAME_LENGTH are dropped but still consumed.
            if (modalText.length() < SavedRiftLocation.MAX_NAME_LENGTH) {
                modalText += codePoint;
            }
            return true;
        }

        if (searchFocused) {
            // The search is capped at 64 characters, and each added character resets the scroll
            // because the filtered list changes.
            if (search.length() < 64) {
                search += codePoint;
                scrollPixels = 0.0;
            }
            return true;
        }

        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Blank or whitespace-only text leaves the dialog open without sending. Otherwise the trimmed
     * name is sent and the dialog closes, and a rename whose selection has disappeared just
     * closes. The delete dialog never reaches here, because its field is never focused and
     * clickModal handles its buttons.
     */
    private void confirmModal() {
        String trimmed = modalText.trim();
        if (trimmed.isEmpty()) {
            return;
        }
        if (modal == Modal.SAVE) {
            VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.SaveLocationPayload(trimmed));
        } else if (modal == Modal.RENAME) {
            VoidDaggerNetworking.LocationEntry selected = selected();
            if (selected != null) {
                VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.RenameLocationPayload(selected.id(), trimmed));
            }
        }
        closeModal();
    }

    /**
     * Null text becomes empty. The field starts focused for save and rename but not for delete,
     * and search focus is dropped so typed characters go to the dialog.
     */
    private void openModal(Modal nextModal, String text) {
        modal = nextModal;
        modalText = text == null ? "" : text;
        modalTextFocused = nextModal != Modal.DELETE;
        searchFocused = false;
    }

    /**
     * Tab, selection and search are left as they were.
     */
    private void closeModal() {
        modal = Modal.NONE;
        modalText = "";
        modalTextFocused = false;
    }

    /**
     * The scroll resets because each tab lists different rows. Search and selection carry over,
     * and keepSelectionValid prunes a selection the new tab hides.
     */
    private void setTab(Tab nextTab) {
        tab = nextTab;
        scrollPixels = 0.0;
    }

    /**
     * Builds the list the location tabs show and click into. It keeps only favourites on
     * FAVORITES, then applies a case-insensitive substring match on the trimmed search, then sorts
     * favourites first and names in case-insensitive order. Example: "beta", "Alpha" and favourite
     * "zed" come out as zed, Alpha, beta.
     */
    private List<VoidDaggerNetworking.LocationEntry> filteredLocations() {
        String needle = search.trim().toLowerCase(Locale.ROOT);
        return VoidDaggerClientState.mutableSnapshot().stream()
                .filter(location -> tab != Tab.FAVORITES || location.favorite())
                .filter(location -> needle.isEmpty() || location.name().toLowerCase(Locale.ROOT).contains(needle))
                .sorted(Comparator.comparing(VoidDaggerNetworking.LocationEntry::favorite).reversed()
                        .thenComparing(location -> location.name().toLowerCase(Locale.ROOT)))
                .toList();
    }

    /**
     * Looks the id up in VoidDaggerClientState.locations() rather than the filtered list, so it
     * returns null only when the id is unset or absent there; hiding by filters is handled by
     * keepSelectionValid.
     */
    private VoidDaggerNetworking.LocationEntry selected() {
        if (selectedId == null) {
            return null;
        }
        for (VoidDaggerNetworking.LocationEntry location : VoidDaggerClientState.locations()) {
            if (location.id().equals(selectedId)) {
                return location;
            }
        }
        return null;
    }

    /**
     * Resolves selectedGuestId against the current guest list on each call; returns null when it
     * is unset or the visitor is gone.
     */
    private VoidDaggerNetworking.PocketGuest selectedGuest() {
        if (selectedGuestId == null) {
            return null;
        }
        for (VoidDaggerNetworking.PocketGuest guest : VoidDaggerClientState.pocketGuests()) {
            if (guest.id().equals(selectedGuestId)) {
                return guest;
            }
        }
        return null;
    }

    /**
     * Clears selectedId unless the id is among the given, already filtered, entries.
     */
    private void keepSelectionValid(List<VoidDaggerNetworking.LocationEntry> locations) {
        if (selectedId == null) {
            return;
        }
        for (VoidDaggerNetworking.LocationEntry location : locations) {
            if (location.id().equals(selectedId)) {
                return;
            }
        }
        selectedId = null;
    }

    private void clampScroll(int count) {
        // The largest offset is the content height minus the 178-pixel view, floored at 0.
        // Example: 8 rows give 240 - 178 = 62, and 5 rows give 0, so no scrolling.
        int max = Math.max(0, count * ROW_H - LIST_H);
        scrollPixels = Mth.m_14008_(scrollPixels, 0.0, max);
    }

    /**
     * Hit test for rectangles given relative to the panel origin.
     */
    private boolean insideRelative(double mouseX, double mouseY, int x, int y, int width, int height) {
        return insideAbsolute(mouseX, mouseY, f_97735_ + x, f_97736_ + y, width, height);
    }

    private boolean insideAbsolute(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Left and top edges count as inside and right and bottom as outside, so adjacent
        // rectangles never both match.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Inverse of the centre scaling in m_88315_: the offset from the centre is divided by 0.8.
     * Example: with f_96543_ 500 and mouse x 350, 250 + 100 / 0.8 = 375.
     */
    private int toUiX(double mouseX) {
        return (int) Math.round(f_96543_ * 0.5 + (mouseX - f_96543_ * 0.5) / UI_SCALE);
    }

    private int toUiY(double mouseY) {
        return (int) Math.round(f_96544_ * 0.5 + (mouseY - f_96544_ * 0.5) / UI_SCALE);
    }

    /**
     * No tooltips are shown while a modal is open. On the pocket tab the four action tooltips are
     * suppressed, because the wide kick button stands in their place.
     */
    private String hoveredTooltip(int mouseX, int mouseY) {
        if (modal != Modal.NONE) {
            return null;
        }
        if (insideRelative(mouseX, mouseY, 25, 31, 27, 28)) return "Saved Locations - show all saved anchors";
        if (insideRelative(mouseX, mouseY, 25, 63, 27, 28)) return "Favorites - show starred anchors";
        if (insideRelative(mouseX, mouseY, 25, 95, 27, 28)) return "Manage Locations - review anchors for edits";
        if (insideRelative(mouseX, mouseY, 25, 126, 27, 28)) return "Save Current Location - store your current spot";
        if (VoidDaggerClientState.pocketOwner() && insideRelative(mouseX, mouseY, 25, 158, 27, 28)) return "Pocket Owner Controls - view and remove visitors";
        if (insideRelative(mouseX, mouseY, POCKET_X, POCKET_Y, POCKET_W, POCKET_H)) return "Open Pocket Void Point - cut to your pocket";
        if (insideRelative(mouseX, mouseY, actionX(0), ACTION_Y, ACTION_SIZE, ACTION_SIZE)) return tab == Tab.POCKET ? null : "Open Void Point - cut to the selected anchor";
        if (insideRelative(mouseX, mouseY, actionX(1), ACTION_Y, ACTION_SIZE, ACTION_SIZE)) return tab == Tab.POCKET ? null : "Toggle Favorite - replaces the current favorite";
        if (insideRelative(mouseX, mouseY, actionX(2), ACTION_Y, ACTION_SIZE, ACTION_SIZE)) return tab == Tab.POCKET ? null : "Rename Location - change this anchor name";
        if (insideRelative(mouseX, mouseY, actionX(3), ACTION_Y, ACTION_SIZE, ACTION_SIZE)) return tab == Tab.POCKET ? null : "Delete Location - asks before removing";
        return null;
    }

    /**
     * Open, favourite and rename sit 31 apart from 205 (205, 236, 267); delete is fixed at 303,
     * with its right edge at 327.
     */
    private int actionX(int index) {
        return index == 3 ? 303 : 205 + index * 31;
    }

    private void drawCenteredPanelLine(GuiGraphics graphics, String text, int x, int y, int width, int color) {
        // The text is fitted to the width less 10, then centred using its drawn width.
        String visible = fitToWidth(text, width - 10);
        graphics.m_280056_(f_96547_, visible, x + (width - f_96547_.m_92895_(visible)) / 2, y, color, false);
    }

    private String fitToWidth(String text, int width) {
        return f_96547_.m_92834_(text, width);
    }

    /**
     * Known ids get fixed names. Others drop the namespace, split the path on runs of underscores,
     * slashes or spaces, and capitalise the first letter of each piece, leaving the rest
     * unchanged. Example: "mymod:deep_caves/lower" becomes "Deep Caves Lower". If no piece is left
     * the raw id is returned. The dimension must not be null.
     */
    private String displayDimension(String dimension) {
        if ("minecraft:overworld".equals(dimension)) return "Overworld";
        if ("minecraft:the_nether".equals(dimension)) return "The Nether";
        if ("minecraft:the_end".equals(dimension)) return "The End";
        if (PocketDimensionMod.THE_VOID_ID.toString().equals(dimension)) return "The Void";
        int separator = dimension.indexOf(':');
        String path = separator >= 0 ? dimension.substring(separator + 1) : dimension;
        String[] parts = path.split("[_/ ]+");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.isEmpty() ? dimension : builder.toString();
    }

    /**
     * SAVED and MANAGE show the same filtered list; FAVORITES keeps only favourites, and POCKET
     * switches the list, details and action panels to the visitor view.
     */
    private enum Tab {
        SAVED,
        FAVORITES,
        MANAGE,
        POCKET
    }

    /**
     * NONE means no dialog; SAVE and RENAME use the text dialog and DELETE the confirmation
     * dialog.
     */
    private enum Modal {
        NONE,
        SAVE,
        RENAME,
        DELETE
    }
}
