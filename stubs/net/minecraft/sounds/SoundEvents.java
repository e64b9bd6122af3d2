// Stand-in for Minecraft's SoundEvents: only the sounds this mod plays, named by their field.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    /**
     * Each sound is named by its field, not by Minecraft's sound id.
     */
    public static final SoundEvent f_11852_ = new SoundEvent("f_11852_");
    public static final SoundEvent f_12286_ = new SoundEvent("f_12286_");
    public static final SoundEvent f_12288_ = new SoundEvent("f_12288_");
    public static final SoundEvent f_12317_ = new SoundEvent("f_12317_");
    public static final SoundEvent f_12376_ = new SoundEvent("f_12376_");
    public static final Holder<SoundEvent> f_12377_ = new Holder<>(new SoundEvent("f_12377_"));
    public static final SoundEvent f_12513_ = new SoundEvent("f_12513_");
    public static final SoundEvent f_215750_ = new SoundEvent("f_215750_");
}
