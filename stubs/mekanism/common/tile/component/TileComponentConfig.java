// Stand-in for Mekanism's TileComponentConfig: only what Grim Storage calls (by reflection).
package mekanism.common.tile.component;

import java.util.Map;

import mekanism.api.RelativeSide;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.component.config.ConfigInfo;

/** A machine's side configs, one per transmission type it supports. */
public class TileComponentConfig {
    private final Map<TransmissionType, ConfigInfo> configs;

    public TileComponentConfig(Map<TransmissionType, ConfigInfo> configs) {
        this.configs = configs;
    }

    public boolean supports(TransmissionType type) { return configs.containsKey(type); }

    public ConfigInfo getConfig(TransmissionType type) { return configs.get(type); }

    public void sideChanged(TransmissionType type, RelativeSide side) {}
}
