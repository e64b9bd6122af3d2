package com.cyrabex.pocketdimension;

import com.cyrabex.pocketdimension.registry.ModRegistries;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** Drives the open tablet screen as a user does, in window coordinates (640x360, UI scaled 0.8 about the centre). */
final class Tablet {
    static final String GUI_ON = "[void_dagger]\n\tenableVoidDaggerPointsGui = true\n";
    static final int[] SAVED_TAB = {211, 104}, FAVORITES_TAB = {211, 130}, SAVE = {211, 180}, POCKET_TAB = {211, 206};
    static final int[] POCKET_GLYPH = {449, 178}, SEARCH = {281, 102};
    static final int[] OPEN = {354, 266}, FAVORITE = {378, 266}, RENAME = {403, 266}, DELETE = {432, 266}, KICK = {391, 266};
    static final int[] MODAL_SAVE = {295, 201}, DELETE_CONFIRM = {296, 196};
    static final int ENTER = 257, BACKSPACE = 259, DELETE_KEY = 261, ESCAPE = 256;
    /** Where the list rows' names and the details panel's lines are drawn (window x). */
    static final int ROW_TEXT_X = 235, DETAILS_X = 351;

    private Tablet() {
    }

    static int[] row(int index) {
        return new int[] {281, 126 + 24 * index};
    }

    static Screen screen() {
        return Minecraft.m_91087_().f_91080_;
    }

    static boolean click(int[] at) {
        return screen().m_6375_(at[0], at[1], 0);
    }

    static boolean scroll(int[] at, double delta) {
        return screen().m_6050_(at[0], at[1], delta);
    }

    static void type(String text) {
        text.chars().forEach(c -> screen().m_5534_((char) c, 0));
    }

    static boolean press(int key) {
        return screen().m_7933_(key, 0, 0);
    }

    static void save(String name) {
        click(SAVE);
        type(name);
        press(ENTER);
    }

    static GuiGraphics draw(int[] mouse) {
        GuiGraphics graphics = new GuiGraphics();
        screen().m_88315_(graphics, mouse[0], mouse[1], 0.0F);
        return graphics;
    }

    static List<String> texts() {
        return draw(new int[] {0, 0}).texts.stream().map(GuiGraphics.Text::text).toList();
    }

    /** The strings drawn at one window x, top to bottom: list rows (name, dimension) or the details panel. */
    static List<String> column(int x) {
        return draw(new int[] {0, 0}).texts.stream().filter(text -> text.x() == x).map(GuiGraphics.Text::text).toList();
    }

    /** The names of the visible list rows, top to bottom. */
    static List<String> rows() {
        List<String> column = column(ROW_TEXT_X);
        return java.util.stream.IntStream.range(0, column.size()).filter(i -> i % 2 == 0).mapToObj(column::get).toList();
    }
}
