/*
 * Pairs one SsrActif with the soldable SSR data of the go and return legs, and at construction
 * copies the chosen leg's amount into the SsrActif unit price.
 */
package fr.valretro.model.entity;

import fr.valretro.model.dto.SoldableSSRDTO;

public class SsrOptionService {

    private SoldableSSRDTO soldableSSRDTOGo, soldableSSRDTOReturn;
    private SsrActif ssrActif;

    /**
     * ssrActif must be non-null whenever either leg is non-null, and it is changed in place, so
     * every holder of that object sees the new price.
     */
    public SsrOptionService(SoldableSSRDTO soldableSSRDTOGo, SoldableSSRDTO soldableSSRDTOReturn, SsrActif ssrActif) {
        this.soldableSSRDTOGo = soldableSSRDTOGo;
        this.soldableSSRDTOReturn = soldableSSRDTOReturn;
        this.ssrActif = ssrActif;

        // Unit price is taken from the go leg if available, otherwise from the return leg
        SoldableSSRDTO soldableSSRDTO = soldableSSRDTOGo != null ? soldableSSRDTOGo : soldableSSRDTOReturn;
        // With both legs null the unit price keeps its original value, and the leg setters below
        // do not resync it.
        if(soldableSSRDTO != null){
            ssrActif.setUnitPrice(soldableSSRDTO.getAmount());
        }
    }

    public SoldableSSRDTO getSoldableSSRDTOGo() {
        return soldableSSRDTOGo;
    }

    public void setSoldableSSRDTOGo(SoldableSSRDTO soldableSSRDTOGo) {
        this.soldableSSRDTOGo = soldableSSRDTOGo;
    }

    public SoldableSSRDTO getSoldableSSRDTOReturn() {
        return soldableSSRDTOReturn;
    }

    public void setSoldableSSRDTOReturn(SoldableSSRDTO soldableSSRDTOReturn) {
        this.soldableSSRDTOReturn = soldableSSRDTOReturn;
    }

    public SsrActif getSsrActif() {
        return ssrActif;
    }

    public void setSsrActif(SsrActif ssrActif) {
        this.ssrActif = ssrActif;
    }
}
