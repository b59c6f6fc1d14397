// Stand-in for Mekanism's ConfigInfo: only what Grim Storage calls (by reflection).
package mekanism.common.tile.component.config;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import mekanism.api.RelativeSide;

/** One transmission type's side config: the data types it offers, and each side's, NONE at first. */
public class ConfigInfo {
    private final Set<DataType> supported;
    private final Map<RelativeSide, DataType> sides = new EnumMap<>(RelativeSide.class);

    public ConfigInfo(DataType... supported) {
        this.supported = Set.of(supported);
        for (RelativeSide side : RelativeSide.values()) sides.put(side, DataType.NONE);
    }

    public boolean supports(DataType type) { return supported.contains(type); }

    public DataType getDataType(RelativeSide side) { return sides.get(side); }

    /** Whether the side changed. */
    public boolean setDataType(DataType type, RelativeSide side) {
        return supports(type) && sides.put(side, type) != type;
    }
}
