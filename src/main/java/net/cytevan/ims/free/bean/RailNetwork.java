package net.cytevan.ims.free.bean;

/**
 * Represents a railway network.
 * 
 */
public class RailNetwork
{
    // Shared instance to create the full title
    private static StringBuilder fullTitleBuilder = new StringBuilder();

    private int id = -1;
    private String country = null;
    private String region = null;
    private String networkName = null;

    /**
     * Gets the entity id for this rail network.
     * 
     * @return Entity id.
     */
    public int getId()
    {
        return this.id;
    }

    /**
     * Sets the entity id for this rail network.
     * 
     * @param id Entity id.
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Gets the country the rail network is in.
     * 
     * @return Country.
     */
    public String getCountry()
    {
        return this.country;
    }

    /**
     * Sets the country the rail network is in.
     * 
     * @param country
     *            Country.
     */
    public void setCountry(String country)
    {
        this.country = country;
    }

    /**
     * Gets the region the rail network is in, for countries where railway networks are managed at
     * region level.
     * 
     * @return Region.
     */
    public String getRegion()
    {
        return this.region;
    }

    /**
     * Sets the region the rail network is in, for countries where railway networks are managed at
     * region level.
     * 
     * @param region
     *            Region.
     */
    public void setRegion(String region)
    {
        this.region = region;
    }

    /**
     * Gets the name of the rail network.
     * 
     * @return Network name.
     */
    public String getNetworkName()
    {
        return this.networkName;
    }

    /**
     * Sets the name of the rail network.
     * 
     * @param networkName
     *            Network name.
     */
    public void setNetworkName(String networkName)
    {
        this.networkName = networkName;
    }

    /**
     * Gets the full title of the rail network, which can be displayed to the user.
     * 
     * @return Full title.
     */
    public String getFullTitle()
    {
        if (fullTitleBuilder.length() > 0)
        {
            // The builder is emptied first, because it still holds the previous call's title.
            fullTitleBuilder.delete(0, fullTitleBuilder.length());
        }
        fullTitleBuilder.append(this.networkName);
        fullTitleBuilder.append(" (");
        // The region and the following comma are added only when the region is present. For
        // example, "Metro (North, France)" with a region and "Metro (France)" without one.
        if (this.region != null && this.region.length() > 0)
        {
            fullTitleBuilder.append(this.region);
            fullTitleBuilder.append(", ");
        }
        // A null country or network name is added as the text "null".
        fullTitleBuilder.append(this.country);
        fullTitleBuilder.append(")");
        return fullTitleBuilder.toString();
    }
}
