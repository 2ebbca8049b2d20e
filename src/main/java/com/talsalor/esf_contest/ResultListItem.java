/*
 * Holds one passage row for the results lists: the participant id, a display name, a position
 * number, a time string, a date string and a gender code, each set once in the constructor and
 * read through getters.
 */
package com.talsalor.esf_contest;

public class ResultListItem
{
    private int id;
    private String name;
    /**
     * In both result fragments this is the row's 1-based position in the server's reply, not its
     * place in the displayed list.
     */
    private int nb;
    private String time;
    private String date;
    /**
     * The gender code is stored as it was read from the reply.
     */
    private int gender;

    public ResultListItem(int id, String name, int nb, String time, String date, int gender)
    {
        this.id = id;
        this.name = name;
        this.nb = nb;
        this.time = time;
        this.date = date;
        this.gender = gender;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public int getNb() {return nb;}

    public String getTime()
    {
        return time;
    }

    public String getDate()
    {
        return date;
    }

    public int getGender() {return gender;}
}
