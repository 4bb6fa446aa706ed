/*
 * Converts between category names and numeric ids for fourteen categories, and both switches use
 * the same pairs. An unknown name maps to 1, the Biology id, so categoryToName(categoryToId(x))
 * returns "Biology" for any unrecognised x. An unknown id maps to an empty string. Names must
 * match exactly, including case and spaces.
 */
package com.pridevel.pridevel.sceneOnlineResources.upload2;

public class CategoryCodes {
    /**
     * A null category throws NullPointerException from the string switch instead of reaching the
     * default.
     */
    public static int categoryToId(String category){
        switch(category){
            case "Biology":
                return 1;
            case "Chemistry":
                return 2;
            case "Film":
                return 3;
            case "General Knowledge":
                return 4;
            case "Geography":
                return 5;
            case "History":
                return 6;
            case "Languages":
                return 7;
            case "Law":
                return 8;
            case "Music":
                return 9;
            case "Physics":
                return 10;
            case "Pub Quiz":
                return 11;
            case "Theology":
                return 12;
            case "TV":
                return 13;
            case "Mathematics":
                return 14;

            default:
                return 1;
        }
    }

    public static String categoryToName(int categoryId){
        switch(categoryId){
            case 1:
                return "Biology";
            case 2:
                return "Chemistry";
            case 3:
                return "Film";
            case 4:
                return "General Knowledge";
            case 5:
                return "Geography";
            case 6:
                return "History";
            case 7:
                return "Languages";
            case 8:
                return "Law";
            case 9:
                return "Music";
            case 10:
                return "Physics";
            case 11:
                return "Pub Quiz";
            case 12:
                return "Theology";
            case 13:
                return "TV";
            case 14:
                return "Mathematics";
            default:
                return "";
        }
    }
}
