/*
 * Serializable value holder for a profile's name, birth date, gender, colour and single status. It
 * has int constants for the gender and single values and -1 markers for an unset gender, single
 * status or colour. Fields are set only by the constructors and read only through getters, so an
 * instance does not change after construction.
 */
package com.garsazo.lovetest.online;

import java.io.Serializable;
import java.util.Date;

/**
 * Data format of a profile.
 */
public class Profile implements Serializable{
    
    /**
     * A fixed serialVersionUID keeps stored instances readable across builds as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 6819396733694701450L;
    
    private String name;
    private Date brithDate;
    private int gender;        
    private int color;
    private int single;
    
    public static final int FEMALE = 0;
    public static final int MALE = 1;
    public static final int NO_GENDER = -1;
    public static final int NO_SINGLE_DATA = -1;

    public static final int SINGLE_YES = 0;
    public static final int SINGLE_NO = 1;

    public static final int NO_COLOR = -1;
    /**
     * No getter reads this; the five-argument constructor leaves it false.
     */
    private boolean anyFieldSet;

    public Profile(String name, Date brithDate, int gender, int color, 
            int single) {
        this.name = name;
        this.brithDate = brithDate;
        this.gender = gender;
        this.color = color;
        this.single = single;
    }
    
    public Profile(String name, Date brithDate, int gender, int color, 
            int single, boolean anyFieldSet) {
        this.name = name;
        this.brithDate = brithDate;
        this.gender = gender;
        this.color = color;
        this.single = single;
        this.anyFieldSet = anyFieldSet;
    }

    public String getName() {
        return name;
    }

    public Date getBrithDate() {
        return brithDate;
    }

    public int getGender() {
        return gender;
    }

    public int getColor() {
        return color;
    }

    public int getSingle() {
        return single;
    }        
}
