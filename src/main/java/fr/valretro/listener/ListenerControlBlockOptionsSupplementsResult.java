/*
 * Callback interface that receives a supplement option type, how many were used, and a reduced
 * flag.
 */
package fr.valretro.listener;

import fr.valretro.enumeration.EnumOptionType;

public interface ListenerControlBlockOptionsSupplementsResult {

    void controlBlockOptionsSupplementsResult(EnumOptionType enumOptionType, int nbreOptionUsed, boolean reduced);
}
