/*
 * Public-field holder for a version check reply: current and minimal versions, warning and deny
 * flags, station, SSR and parameter lists, a message and a store URL.
 */
package fr.valretro.model.dto;

import java.util.List;

public class CheckAppVersionDTO {

    public String CurrentVersion;

    public String MinimalVersion;

    public boolean ShowWarningMessage;

    public boolean DenyAccess;

    public List<StationDTO> Stations;

    public List<SsrsByCategoryDTO> SsrsByCategory;

    public List<ParameterDTO> Parameters;

    public String Message;

    public String StoreUrl;
}
