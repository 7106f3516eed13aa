/*
 * One visit record: the venue where the user exercised and the time.
 */
package com.symelin.gym.domain;

/**
 * 运动记录
 */
public class Motion {
    //运动的场馆
    private Site site;
    //运动时间(yyyy-MM-dd HH:mm:ss)
    private String sportTime;

    public Site getSite() {
        return site;
    }

    public String getSportTime() {
        return sportTime;
    }
}
