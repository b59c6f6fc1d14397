package com.zaltevio.grimstorage.compat;

import com.zaltevio.grimstorage.GrimStorage;

import mekanism.api.RelativeSide;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Opens the side of a Mekanism machine the Bus is being put on, and gives secondary inputs and
 * outputs a free face when they have none.
 *
 * <p>Mekanism's side config is reached by reflection.
 */
public final class MekanismSides {
    private MekanismSides() {}

    public static void open(Level level, BlockPos pos, Direction touched) {
        BlockEntity be = level.getBlockEntity(pos);
        // Only block entities whose class is in a mekanism package are touched. Others are left
        // alone.
        if (be == null || !be.getClass().getName().startsWith("mekanism.")) return;
        try {
            var beClass = be.getClass();
            // Everything below hangs off a config component. No component, no sides to open.
            Object config = beClass.getMethod("getConfig").invoke(be);
            if (config == null) return;
            Direction front = (Direction) beClass.getMethod("getDirection").invoke(be);
            // Relative to the machine's front, so the same face is found whatever way the machine
            // points.
            RelativeSide side = RelativeSide.fromDirections(front, touched);

            boolean changed = false;
            // Each medium's main input on the touched side, and energy in too.
            changed |= set(config, "ITEM", side, "INPUT_OUTPUT", "INPUT");
            changed |= set(config, "ENERGY", side, "INPUT");
            changed |= set(config, "CHEMICAL", side, "INPUT", "INPUT_1");
            changed |= set(config, "FLUID", side, "INPUT", "INPUT_1");
            // Secondary inputs and the outputs get some other free face.
            changed |= spare(config, "ITEM", side, "EXTRA");
            for (String port : new String[]{"INPUT_2", "OUTPUT", "OUTPUT_1", "OUTPUT_2"}) {
                changed |= spare(config, "CHEMICAL", side, port);
                changed |= spare(config, "FLUID", side, port);
            }
            // Saved and capabilities invalidated only when a side really changed, so neighbours
            // look up the new sides again.
            if (changed) {
                be.setChanged();
                level.invalidateCapabilities(pos);
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            GrimStorage.LOGGER.debug("Machine Bus could not open the side of {}", be, e);
        }
    }

    // Gives a port a face other than the clicked one: the first side still set to NONE, and only
    // when the port has no face yet.
    private static boolean spare(Object config, String transmissionName, RelativeSide clicked, String port)
            throws ReflectiveOperationException {
        Class<?> transmission = Class.forName(
                "mekanism.common.lib.transmitter.TransmissionType", true, config.getClass().getClassLoader());
        Object t = Enum.valueOf((Class<? extends Enum>) transmission, transmissionName);
        // Transmission types the machine does not support are skipped.
        if (!(Boolean) config.getClass().getMethod("supports", transmission).invoke(config, t)) return false;
        Object info = config.getClass().getMethod("getConfig", transmission).invoke(config, t);
        if (info == null) return false;
        Class<?> data = Class.forName(
                "mekanism.common.tile.component.config.DataType", true, config.getClass().getClassLoader());
        Object want = Enum.valueOf((Class<? extends Enum>) data, port);
        if (!(Boolean) info.getClass().getMethod("supports", data).invoke(info, want)) return false;
        RelativeSide free = null;
        for (RelativeSide s : RelativeSide.values()) {
            Object now = info.getClass().getMethod("getDataType", RelativeSide.class).invoke(info, s);
            // The port already has a face.
            if (now == want) return false;
            // The first NONE side in RelativeSide order, other than the clicked one.
            if (free == null && s != clicked && now != null && "NONE".equals(((Enum<?>) now).name())) free = s;
        }
        if (free == null) return false; // no face free, so leave it shut.
        // If setDataType refuses the side, nothing is reported as changed.
        if (!(Boolean) info.getClass()
                .getMethod("setDataType", data, RelativeSide.class)
                .invoke(info, want, free)) return false;
        config.getClass().getMethod("sideChanged", transmission, RelativeSide.class).invoke(config, t, free);
        return true;
    }

    // Sets the clicked side to the first supported candidate, looked up by enum name.
    private static boolean set(Object config, String transmissionName, RelativeSide clicked, String... candidates)
            throws ReflectiveOperationException {
        Class<?> transmission = Class.forName("mekanism.common.lib.transmitter.TransmissionType", true,
                config.getClass().getClassLoader());
        Object t = Enum.valueOf((Class<? extends Enum>) transmission, transmissionName);
        if (!(Boolean) config.getClass().getMethod("supports", transmission).invoke(config, t)) return false;
        Object info = config.getClass().getMethod("getConfig", transmission).invoke(config, t);
        if (info == null) return false;
        Class<?> data = Class.forName("mekanism.common.tile.component.config.DataType", true,
                config.getClass().getClassLoader());
        Object now = info.getClass().getMethod("getDataType", RelativeSide.class).invoke(info, clicked);
        // Only a side still set to NONE is changed.
        if (now == null || !"NONE".equals(((Enum<?>) now).name())) return false;
        // An unsupported candidate falls through to the next one. False when none is accepted.
        for (String name : candidates) {
            Object want = Enum.valueOf((Class<? extends Enum>) data, name);
            if ((Boolean) info.getClass().getMethod("supports", data).invoke(info, want)) {
                if ((Boolean) info.getClass().getMethod("setDataType", data, RelativeSide.class)
                        .invoke(info, want, clicked)) {
                    // Tell the config which side changed.
                    config.getClass()
                            .getMethod("sideChanged", transmission, RelativeSide.class)
                            .invoke(config, t, clicked);
                    return true;
                }
            }
        }
        return false;
    }
}
