/*
 * Static entry point that routes category reads and writes to one lazily built SsrByCategoryDAO
 * and turns server DTOs into entities. completeListSoldableSSRs merges the services a user has
 * chosen into the list of sellable SSRs. It raises the sell limit of entries already present and
 * adds new entries built from the category catalogue. Where the catalogue gives a per-passenger
 * maximum, that maximum caps the limit.
 */
package fr.valretro.model.dao;

import android.content.Context;

import fr.valretro.model.MySQLiteHelper;
import fr.valretro.model.dto.SSRActifDTO;
import fr.valretro.model.dto.SoldableSSRDTO;
import fr.valretro.model.dto.SsrsByCategoryDTO;
import fr.valretro.model.entity.Service;
import fr.valretro.model.entity.SsrActif;
import fr.valretro.model.entity.SsrByCategory;

import java.util.ArrayList;
import java.util.List;

public class SsrByCategoryProcessor {
  /**
   * Created once from the first Context passed to getDAO, then reused whatever Context later calls
   * pass.
   */
  private static SsrByCategoryDAO ssrByCategoryDAO;

  private static SsrByCategoryDAO getDAO(Context context) {
    if (ssrByCategoryDAO == null) {
      MySQLiteHelper helper = MySQLiteHelper.getInstance(context);
      ssrByCategoryDAO = new SsrByCategoryDAO(helper.getReadableDatabase());
    }
    return ssrByCategoryDAO;
  }
  
  public static SsrByCategory get(Context context, String libelle) {
    return getDAO(context).get(libelle);
  }
  
  public static List<SsrByCategory> getAll(Context context) {
    return getDAO(context).getAll();
  }
  
  public static boolean insert(Context context, SsrByCategory ssrByCategory) {
    return getDAO(context).insert(ssrByCategory);
  }
  
  public static boolean delete(Context context, SsrByCategory ssrByCategory) {
    return getDAO(context).delete(ssrByCategory);
  }
  
  public static boolean deleteAll(Context context) {
    return getDAO(context).deleteAll();
  }
  
  /**
   * After the first failed insert, later items are skipped although the loop keeps running, and
   * the result is false; an empty list returns true.
   */
  public static boolean insertAll(Context context, final List<SsrByCategory> listSsrByCategory) {
    boolean ok = true;
    for (SsrByCategory ssrByCategory : listSsrByCategory) {
      if (ok) {
        ok = getDAO(context).insert(ssrByCategory);
      }
    }
    return ok;
  }
  
  public static List<SsrByCategory> listDTOtoEntity(List<SsrsByCategoryDTO> listSsrsByCategoryDTO) {
    List<SsrByCategory> listSsrByCategory = new ArrayList<SsrByCategory>();
    for (SsrsByCategoryDTO ssrsByCategoryDTO : listSsrsByCategoryDTO) {
      listSsrByCategory.add(DTOtoEntity(ssrsByCategoryDTO));
    }
    return listSsrByCategory;
  }
  
  /**
   * A null SSRActifs array becomes an empty list, so the entity always gets a non-null list; each
   * SSRActifDTO field is copied positionally into SsrActif.
   */
  public static SsrByCategory DTOtoEntity(SsrsByCategoryDTO ssrsByCategoryDTO) {
    List<SsrActif> listSsrActif = new ArrayList<SsrActif>();
    if (ssrsByCategoryDTO.SSRActifs != null) {
      for (SSRActifDTO ssrActifDTO : ssrsByCategoryDTO.SSRActifs) {
        listSsrActif.add(new SsrActif(ssrActifDTO.Code, ssrActifDTO.CodeNest, ssrActifDTO.Libelle, ssrActifDTO.Information, 
            ssrActifDTO.Description, ssrActifDTO.IconUrl, ssrActifDTO.ImageUrl, ssrActifDTO.UnitPrice, ssrActifDTO.UnitPriceOnBord,
            ssrActifDTO.NbMaxPerPax));
      }
    }
    
    return new SsrByCategory(ssrsByCategoryDTO.Libelle, ssrsByCategoryDTO.ColorDisplay, ssrsByCategoryDTO.ImageURL, listSsrActif);
  }
  
  /**
   * Changes the given list in place and returns that same object. A null listService leaves it
   * untouched. A null listSoldableSSRs skips every service, because both the update branch and the
   * add branch sit inside that null check.
   */
  public static List<SoldableSSRDTO> completeListSoldableSSRs(List<SoldableSSRDTO> listSoldableSSRs,
          List<Service> listService, List<SsrByCategory> listSsrByCategory, int paxNb) {
    if (listService != null) {
      for (Service selectService : listService) {
        boolean serviceIsSoldable = false;
        if (listSoldableSSRs != null) {
          for (SoldableSSRDTO soldableSSRDTO : listSoldableSSRs) {
            // Only the first sellable entry with the service's code is updated; later entries with
            // the same code are left as they are.
            if (!serviceIsSoldable) {
              if (selectService.getCode().equals(soldableSSRDTO.getCode())) {
                serviceIsSoldable = true;
                // on met a jour que si le max total par pax n est pas depassee
                int maxByPax = -1;
                for (SsrByCategory ssrByCategory : listSsrByCategory) {
                  for (SsrActif ssrActif : ssrByCategory.getListSsrActif()) {
                    if (maxByPax == -1) {
                      if (selectService.getCode().equals(ssrActif.getCode())) {
                        maxByPax = ssrActif.getNbMaxPerPax();
                      }
                    }
                  }
                }
                if (maxByPax > -1) {
                  // la limite max est donnee par le max par pax donc on rajoute tant que < a la limite du max par pax
                  soldableSSRDTO.setSellLimit(Math.min((soldableSSRDTO.getSellLimit() + selectService.getQuantity().intValue()), paxNb * maxByPax));
                } else {
                  // on ne met pas de limite max donc on rajoute quoiqu il arrive
                  soldableSSRDTO.setSellLimit(soldableSSRDTO.getSellLimit() + selectService.getQuantity().intValue());
                }
              }
            }
          }
          // For a service not yet sellable, the first catalogue SsrActif with its code supplies
          // the price, nest code and per-pax maximum of a new entry whose quantity is the
          // service's; a code with no catalogue match adds nothing.
          if (!serviceIsSoldable) {
            for (SsrByCategory ssrByCategory : listSsrByCategory) {
              for (SsrActif ssrActif : ssrByCategory.getListSsrActif()) {
                if (!serviceIsSoldable) {
                  if (selectService.getCode().equals(ssrActif.getCode())) {
                    serviceIsSoldable = true;
                    listSoldableSSRs.add(new SoldableSSRDTO(ssrActif.getUnitPrice(), selectService.getCode(), 
                      ssrActif.getCodeNest(), 0, 0, selectService.getQuantity().intValue(), 
                      ssrActif.getNbMaxPerPax(), null));
                  }
                }
              }
            }
          }
        }       
      }
    }
    
    return listSoldableSSRs;
  }
}
