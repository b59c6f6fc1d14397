// Stand-in for Mekanism's DataType: the constants Grim Storage names (by reflection).
package mekanism.common.tile.component.config;

public enum DataType { NONE, INPUT, INPUT_1, INPUT_2, OUTPUT, OUTPUT_1, OUTPUT_2, INPUT_OUTPUT, EXTRA }
