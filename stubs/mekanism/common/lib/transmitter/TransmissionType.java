// Stand-in for Mekanism's TransmissionType: the constants Grim Storage names (by reflection).
package mekanism.common.lib.transmitter;

public enum TransmissionType { ENERGY, FLUID, CHEMICAL, ITEM }
