/*
 * Callback interface that receives the SsrSelect produced by a services options block.
 */
package fr.valretro.listener;

import fr.valretro.model.entity.SsrSelect;

public interface ListenerControlBlockOptionsServicesResult {

    void controlBlockOptionsServicesResult(SsrSelect ssrSelect);
}
