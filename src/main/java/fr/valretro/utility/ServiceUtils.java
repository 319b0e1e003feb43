/*
 * Keeps a caller's list of selected services in line with the services that can be sold, and
 * answers questions about that list by service code. Lookups compare getCode with equals, return
 * the first match and treat a null or empty list as no match; the price and count getters build on
 * getServiceFrom and fall back to 0. updateServicesAvailableWithException and
 * removeSelectedService change the list they are given in place, so a caller that needs the
 * earlier selection can keep a copy from duplicateServicesList.
 */
package fr.valretro.utility;

import android.content.Context;
import android.support.v4.os.AsyncTaskCompat;

import fr.valretro.R;
import fr.valretro.app.ApplicationContext;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.ServiceDTO;
import fr.valretro.model.dto.SoldableSSRDTO;
import fr.valretro.model.dto.TrajetDTO;
import fr.valretro.model.entity.Service;
import fr.valretro.rest.asynctask.AsyncTaskGetBilletsByDv;

import java.util.ArrayList;
import java.util.List;

public class ServiceUtils{

    public static boolean firstBookingLoadDone = false;

    /**
     * A plain thread runs the connectivity check off the caller's thread; when offline nothing is
     * started and nothing is reported. The listener's loadView is empty, so no result comes back
     * to the caller.
     */
    public static void loadBilletAsync(final Context context, final String maRecherche, final String type){
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if(ConnectionUtils.isConnected(context)) {
                    AsyncTaskGetBilletsByDv asyncTaskGetBilletsByDv = new AsyncTaskGetBilletsByDv(ApplicationContext.getContext().getResources().getString(R.string.URL_GET_BILLETS_BY_DV),
                            new ListenerContentWebService() {
                                @Override
                                public void loadView(Object t) {

                                }
                            }, ApplicationContext.getContext().getResources().getString(R.string.URL_MAIN_WEBSERVICE),
                            ApplicationContext.getContext().getFilesDir().getPath()
                    );
                    // executeParallel puts the task on the thread-pool executor instead of the
                    // serial one, with maRecherche and type as its two parameters.
                    AsyncTaskCompat.executeParallel(asyncTaskGetBilletsByDv, maRecherche, type);
                }
            }
        };
        new Thread(r).start();
    }

    public static boolean updateServicesAvailable(List<Service> selectService, List<SoldableSSRDTO> soldableService){
        return updateServicesAvailableWithException(selectService, soldableService, null);
    }

    /**
     * Prunes selectService against soldableService and returns true only when nothing had to be
     * removed. Example: selected A (quantity 3) and B, soldable A with sell limit 2: A is capped
     * to 2, B is removed, and the result is false.
     */
    public static boolean updateServicesAvailableWithException(List<Service> selectService, List<SoldableSSRDTO> soldableService, List<String> listException){
        boolean ssrOK = false;
        // Services are selected but nothing is soldable: returns false at once and leaves the list
        // untouched, whereas the loop would have emptied it.
        if((soldableService == null || soldableService.size() == 0) && selectService != null && selectService.size() > 0){
            return ssrOK;
        }
        else if(selectService == null || selectService.size() == 0){
            // An empty or null selection is always valid, whatever is soldable.
            ssrOK = true;
        }
        else {
            ssrOK = true;
            for(int i = 0; i < selectService.size(); i++){
                Service selectedService = selectService.get(i);
                boolean exist = false;
                // A code listed in listException is kept as it is, with no soldable check and no
                // quantity cap.
                if(listException != null){
                    for(String code:listException){
                        if(selectedService.getCode().equals(code)){
                            exist = true;
                            break;
                        }
                    }
                }
                if(!exist) {
                    for (SoldableSSRDTO service : soldableService) {
                        if (service.getCode().equals(selectedService.getCode())) {
                            exist = true;
                            // The quantity is lowered to the sell limit, never raised: 3 with
                            // limit 2 gives 2, while 1 with limit 2 stays 1.
                            selectedService.setQuantity(Math.min(selectedService.getQuantity(), service.getSellLimit()));
                            break;
                        }
                    }
                }
                if (!exist) {
                    selectService.remove(selectedService);
                    // Removing shifts the next element into slot i, so i steps back to avoid
                    // skipping it.
                    i--;
                    ssrOK = false;
                }
            }
        }
        return ssrOK;
    }

    public static boolean isServiceAvailable(String codeService, List<Service> selectService){
        if(selectService == null || selectService.size() == 0){
            return false;
        }
        for(Service service:selectService){
            if(service.getCode().equals(codeService)){
                return true;
            }
        }
        return false;
    }

    public static boolean isServiceInSoldableServices(String codeService, List<SoldableSSRDTO> soldableService){
        if(soldableService == null || soldableService.size() == 0){
            return false;
        }
        for(SoldableSSRDTO service:soldableService){
            if(service.getCode().equals(codeService)){
                return true;
            }
        }
        return false;
    }

    public static Service getServiceFrom(String codeService, List<Service> selectService){
        if(selectService == null || selectService.size() == 0){
            return null;
        }
        for(Service service:selectService){
            if(service.getCode().equals(codeService)){
                return service;
            }
        }
        return null;
    }

    /**
     * Returns the total amount of the first service with this code, or 0 when none matches.
     */
    public static double getPriceOfServiceIn(String codeService, List<Service> selectService){
        double price = 0;
        Service service = getServiceFrom(codeService, selectService);
        if(service != null){
            price = service.getTotalAmount();
        }
        return price;
    }

    public static int getNumberOfServiceIn(String codeService, List<Service> selectService){
        int nb = 0;
        Service service = getServiceFrom(codeService, selectService);
        if(service != null){
            nb = service.getQuantity();
        }
        return nb;
    }

    /**
     * Removes every entry with this code, not only the first, stepping i back after each removal.
     */
    public static void removeSelectedService(String codeService, List<Service> selectedSSR){
        if(selectedSSR == null || selectedSSR.size() == 0){
            return;
        }
        for(int i = 0; i < selectedSSR.size(); i++){
            Service selectService = selectedSSR.get(i);
            if(selectService.getCode().equals(codeService)){
                selectedSSR.remove(selectService);
                i--;
            }
        }
    }

    /**
     * Duplique les éléments d'une liste et retourne le résultat
     * @param listService la liste à dupliquer
     * @return la liste dupliquée
     */
    public static List<Service> duplicateServicesList(List<Service> listService){
        // Each element is rebuilt through the constructor from its getters, so setting a field on
        // a copy does not touch the original object.
        List<Service> newList = new ArrayList<>(listService.size());
        for(Service service : listService){
            Service sv = new Service(service.getCode(), service.getLibelle(), service.getTotalAmount(),
                    service.getQuantity(), service.getIdBookingParent(), service.isRetourParent(),
                    service.getListPassengers(), service.isSSR());
            newList.add(sv);
        }
        return newList;
    }

    /**
     * Cast une liste de services DTO en Service
     * @param t le trajet DTO source
     * @param idBookingParent l'identifiant du billet parent
     * @return une liste de services
     */
    public static List<Service> cast(TrajetDTO t, String idBookingParent){
        // t.getServices() must not be null, since the loop iterates it directly. Each service is
        // marked as return leg only when the trip direction is 1, gets a null passenger list and
        // carries over getIdCommande and getIdCourse.
        List<ServiceDTO> services = t.getServices();
        List<Service> alService = new ArrayList<>();
        for(ServiceDTO sd : services) {
            alService.add(new Service(sd.getCode(), sd.getLibelle(), sd.getTotalAmount(), sd.getQuantite(),
                    idBookingParent, t.getTrajetDirection() == 1, null, sd.isSSR(), sd.getIdCommande(), sd.getIdCourse()));
        }
        return alService;
    }
}
