/*
 * Callback interface that receives an SsrSelect together with its option type so the amount can be
 * rechecked.
 */
package fr.valretro.listener;

import fr.valretro.enumeration.EnumOptionType;
import fr.valretro.model.entity.SsrSelect;

public interface ListenerControlOptionsServicesAmount {

    void controlOptionsServicesAmount(SsrSelect ssr, EnumOptionType enumOptionType);
}
