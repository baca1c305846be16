/*
 * Carries a list, a map and an item list together as one value, and the getters return the same
 * instances given to the constructor.
 */
package app.planner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScheduleLists {
    List list;
    HashMap map;
    ArrayList items;


    public ScheduleLists(List pList, HashMap pMap, ArrayList pItems){
        this.list = pList;
        this.map = pMap;
        this.items = pItems;
    }

    public HashMap getMap(){
        return this.map;
    }

    public List getList(){
        return this.list;
    }

    public ArrayList getItems(){
        return this.items;
    }
}
