// Stand-in for the Vungle SDK: the settings of an ad placement (its id).
package model;

public class PlacementConfig {
    public String id = "";
}
