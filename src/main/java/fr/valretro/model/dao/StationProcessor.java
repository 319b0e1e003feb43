/*
 * Static entry point over one lazily built StationDAO that also folds the Paris stations PLY and
 * PMO into a single PAR station. Lookups by those codes, or by their two names, are redirected to
 * PAR. filtreParisStation drops PLY and PMO from a list and gives PAR fixed city-centre
 * coordinates and the top flag. Callers that store its output therefore keep a single Paris
 * station.
 */
package fr.valretro.model.dao;

import android.content.Context;

import fr.valretro.model.MySQLiteHelper;
import fr.valretro.model.dto.DessertDTO;
import fr.valretro.model.dto.StationDTO;
import fr.valretro.model.entity.Dessert;
import fr.valretro.model.entity.Station;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StationProcessor {
  /**
   * Created on the first getDAO call and reused whatever Context later calls pass.
   */
  private static StationDAO stationDAO;

  private static StationDAO getDAO(Context context) {
    if (stationDAO == null) {
      MySQLiteHelper helper = MySQLiteHelper.getInstance(context);
      stationDAO = new StationDAO(helper.getReadableDatabase());
    }
    return stationDAO;
  }
  
  public static Station get(Context context, String code) {
    // on stocker une seule station par gare    
    String gareCode = code;
    // Example: get(context, "PMO") queries code "PAR"; a null code throws NullPointerException
    // here.
    if (gareCode.equals("PLY") || gareCode.equals("PMO")) {
      gareCode = "PAR";
    }
    return getDAO(context).get(gareCode);
  }
  
  public static Station getFromLibelle(Context context, String libelle) {
    // on stocker une seule station par gare
    Station station;
    // Names are upper-cased with Locale.ROOT before comparison, so "Paris Gare de Lyon" also
    // resolves to PAR; all other names go to an exact, case-sensitive name query.
    if (libelle.toUpperCase(Locale.ROOT).equals("PARIS GARE DE LYON") ||
        libelle.toUpperCase(Locale.ROOT).equals("PARIS MONTPARNASSE 1 ET 2")) {
      station = getDAO(context).get("PAR");
    } else {
      station = getDAO(context).getFromLibelle(libelle);
    }
    return station;
  }
  
  public static List<Station> getAll(Context context) {
    return getDAO(context).getAll();
  }
  
  public static List<Station> getAllTop(Context context) {
    return getDAO(context).getAllTop();
  }
  
  public static boolean insert(Context context, Station station) {
    return getDAO(context).insert(station);
  }
  
  public static boolean delete(Context context, Station station) {
    return getDAO(context).delete(station);
  }
  
  public static boolean deleteAll(Context context) {
    return getDAO(context).deleteAll();
  }

  /**
   * Stops inserting after the first failed insert and returns false; an empty list returns true.
   */
  public static boolean insertAll(Context context, final List<Station> listStation) {
    boolean ok = true;
    for (Station station : listStation) {
      if (ok) {
        ok = getDAO(context).insert(station);
      }
    }
    return ok;
  }
  
  public static List<Station> listDTOtoEntity(List<StationDTO> listStationDTO) {
    List<Station> listStation = new ArrayList<Station>();
    for (StationDTO stationDTO : listStationDTO) {
      listStation.add(DTOtoEntity(stationDTO));
    }
    return listStation;
  }
  
  public static Station DTOtoEntity(StationDTO stationDTO) {
    // A null DessertList yields an empty list rather than null.
    List<Dessert> listDessert = new ArrayList<Dessert>();
    if (stationDTO.DessertList != null) {
      for (DessertDTO dessertDTO : stationDTO.DessertList) {
        listDessert.add(new Dessert(dessertDTO.getDessertCode(), dessertDTO.getVia()));
      }
    }
    return new Station(stationDTO.Code, stationDTO.GareTGV, stationDTO.IsTop, 
            stationDTO.Mode, stationDTO.Name, stationDTO.X, 
            stationDTO.Y, listDessert);
  }

  /**
   * Changes the PAR entity passed in, not a copy; the returned list keeps the input order minus
   * PLY and PMO.
   */
  public static List<Station> filtreParisStation(List<Station> listStation) {
    List<Station> newListStation = new ArrayList<Station>();
    for (Station station : listStation) {
      
      if (station.getCode().equals("PAR")) {
        // on met les coordonnees de Paris sur la seule station PAR
        station.setLatitude(48.853410);
        station.setLongitude(2.348800);
        station.setTop(true);
      }
      
      // on ne garde pas les gares PLY et PMO, regroupees sous PAR
      if (!station.getCode().equals("PLY") && !station.getCode().equals("PMO")) {
        newListStation.add(station);
      }
    }
    return newListStation;
  }
}
