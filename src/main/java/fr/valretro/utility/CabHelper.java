/*
 * Operations on service entries whose code contains or equals "CAB": removing them from a sellable
 * list, summing selected cab prices, detecting them in sellable lists, and collecting order
 * references from the selected services of a ReservationSearch. The methods keep no instance
 * state, so any instance gives the same results.
 */
package fr.valretro.utility;

import fr.valretro.model.dto.ServiceToSellDTO;
import fr.valretro.model.dto.SoldableSSRDTO;
import fr.valretro.model.entity.Cab;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.Service;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CabHelper {

	
    /**
     * Removes in place through the iterator, which avoids ConcurrentModificationException; a
     * substring match, so any code containing "CAB" is removed. A null list is ignored, but a null
     * code would throw.
     */
    public void removeCabSsr(List<ServiceToSellDTO> soldableSSRGo) {
        if (soldableSSRGo != null) {
            for (Iterator<ServiceToSellDTO> iterator = soldableSSRGo.iterator(); iterator.hasNext(); ) {
                ServiceToSellDTO soldableSSR = iterator.next();
                if (soldableSSR.getCodeSSR().contains("CAB")) {
                    iterator.remove();
                }
            }
        }
    }
	
	
    /**
     * Sums the price of every map value; e.g. two cabs at 12.5 and 30.0 give 42.5. A null or empty
     * map gives 0.
     */
    public double getCabsAmount(HashMap<String, Cab> listCabSelect) {
        double cabAmount = 0;
        if (listCabSelect != null) {
            for (Map.Entry<String, Cab> s : listCabSelect.entrySet()) {
                cabAmount += s.getValue().getPrice();
            }
        }
        return cabAmount;
    }
	
    /**
     * Exact match on getCodeNest, unlike the substring match on getCodeSSR elsewhere; returns at
     * the first hit, checking the outbound list before the return list, and either list may be
     * null.
     */
    public boolean containsCabSSR(List<SoldableSSRDTO> listSsralre, List<SoldableSSRDTO> listSsrretour) {
        if (listSsralre != null) {
            for (SoldableSSRDTO codeSSR : listSsralre) {
                if (codeSSR.getCodeNest().equals("CAB")) {
                    return true;
                }
            }
        }
        if (listSsrretour != null) {
            for (SoldableSSRDTO codeSSR : listSsrretour) {
                if (codeSSR.getCodeNest().equals("CAB")) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Unlike the other overload, a null list throws NullPointerException here.
     */
    public boolean containsCabSSR(List<ServiceToSellDTO> soldableSsr) {
		for(ServiceToSellDTO ssr : soldableSsr) {
			if(ssr.getCodeSSR().contains("CAB")) {
				return true;
			}
		}
		return false;
	}
	
	  /**
	   * Maps each cab service code to its order id across outbound and return selections; a code
	   * present in both keeps the return leg's id because it is put last. Services without an
	   * order id are skipped, an empty result is returned as null instead of an empty map, and
	   * reservationSearch itself must not be null.
	   */
	  public HashMap<String, String> retrieveRefCommandFromAfterSell(ReservationSearch reservationSearch) {
	        HashMap<String, String> listRefCommand = new HashMap<String, String>();
	        if (reservationSearch.getListSelectServicesGo() != null) {
	            for (Service service : reservationSearch.getListSelectServicesGo()) {
	                if (service.getCode().contains("CAB") && service.getIdCommande() != null) {
	                    listRefCommand.put(service.getCode(), service.getIdCommande());
	                }
	            }
	        }
	        if (reservationSearch.getListSelectServicesReturn() != null) {
	            for (Service service : reservationSearch.getListSelectServicesReturn()) {
	                if (service.getCode().contains("CAB") && service.getIdCommande() != null) {
	                    listRefCommand.put(service.getCode(), service.getIdCommande());
	                }
	            }
	        }
	        if (listRefCommand.size() == 0) {
	            listRefCommand = null;
	        }
	        return listRefCommand;
	    }
}
