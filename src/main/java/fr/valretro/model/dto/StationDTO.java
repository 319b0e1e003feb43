/*
 * Public fields describe a station: code, name, X/Y doubles, mode, two flags and a DessertDTO
 * list.
 */
package fr.valretro.model.dto;

import java.util.List;

public class StationDTO {
	public String Code;
	public double X;
	public double Y;
	public String Name;
	public int Mode;
	public boolean GareTGV;
	public boolean IsTop;
	public List<DessertDTO> DessertList;
}
