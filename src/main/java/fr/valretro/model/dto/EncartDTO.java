/*
 * Holds one content block's data: a numeric id, start and end values stored as longs, two int type
 * codes, a set of display strings and an image wrapped in an ImageDTO. The single constructor
 * takes every value at once. Callers then read or replace single fields through plain getters and
 * setters. Nothing here checks or converts a value, so whatever the constructor or a setter
 * receives is stored as given.
 */
package fr.valretro.model.dto;

public class EncartDTO {
    private int id;
    /**
     * StartDate and EndDate are primitive longs, so an unset value reads as 0 rather than null,
     * and nothing here requires EndDate to come after StartDate.
     */
    private long StartDate;
    private long EndDate;
    private String ApplicationContextType;
    private int ThinkBlocComplexityType;
    private int ThinkBlocType;
    private String ButtonTitle;
    private String Url;
    private String Description;
    private String LegendTitle;
    private String LegendSubtitle;
    private String Title;
    private ImageDTO Image;
    private String BlockTitle;


    /**
     * Takes the image as a bare URL string rather than an ImageDTO and wraps it itself. Note that
     * blockTitle comes before imageURL in the argument list, which is not the order the fields are
     * declared in.
     */
    public EncartDTO(int id, long startDate, long endDate, String applicationContextType, int thinkBlocComplexityType,
                     int thinkBlocType, String buttonTitle, String url, String description, String legendTitle,
                     String legendSubtitle, String title, String blockTitle, String imageURL) {
        this.id = id;
        StartDate = startDate;
        EndDate = endDate;
        ApplicationContextType = applicationContextType;
        ThinkBlocComplexityType = thinkBlocComplexityType;
        ThinkBlocType = thinkBlocType;
        ButtonTitle = buttonTitle;
        Url = url;
        Description = description;
        LegendTitle = legendTitle;
        LegendSubtitle = legendSubtitle;
        Title = title;
        // A new ImageDTO is built even when imageURL is null, so an instance from this constructor
        // always starts with a non-null Image.
        Image = new ImageDTO(imageURL);
        BlockTitle = blockTitle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public int getThinkBlocType() {
        return ThinkBlocType;
    }

    public void setThinkBlocType(int ThinkBlocType) {
        this.ThinkBlocType = ThinkBlocType;
    }

    public String getApplicationContextType() {
        return ApplicationContextType;
    }

    public void setApplicationContextType(String ApplicationContextType) {
        this.ApplicationContextType = ApplicationContextType;
    }

    public String getButtonTitle() {
        return ButtonTitle;
    }

    public void setButtonTitle(String ButtonTitle) {
        this.ButtonTitle = ButtonTitle;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public int getThinkBlocComplexityType() {
        return ThinkBlocComplexityType;
    }

    public void setThinkBlocComplexityType(int ThinkBlocComplexityType) {
        this.ThinkBlocComplexityType = ThinkBlocComplexityType;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getLegendTitle() {
        return LegendTitle;
    }

    public void setLegendTitle(String LegendTitle) {
        this.LegendTitle = LegendTitle;
    }

    public String getLegendSubtitle() {
        return LegendSubtitle;
    }

    public void setLegendSubtitle(String LegendSubTitle) {
        this.LegendSubtitle = LegendSubTitle;
    }

    public ImageDTO getImage() {
        return Image;
    }

    /**
     * Unlike the constructor, this stores the given object as is, so it can leave Image null or
     * shared with whoever passed it in.
     */
    public void setImage(ImageDTO Image) {
        this.Image = Image;
    }

    public long getStartDate() {
        return StartDate;
    }

    public void setStartDate(long startDate) {
        StartDate = startDate;
    }

    public long getEndDate() {
        return EndDate;
    }

    public void setEndDate(long endDate) {
        EndDate = endDate;
    }

    public String getBlockTitle() {
        return BlockTitle;
    }

    public void setBlockTitle(String blockTitle) {
        BlockTitle = blockTitle;
    }

}
