/*
 * Serializable model of one news item shaped like the JSON sketch above. It holds a title, an
 * ordered list of FitnessDetail entries, an issue time and a video URL.
 */
package com.symelin.gym.domain;

import java.io.Serializable;
import java.util.List;

//统一资讯的格式
//{"data":[{
//	“title”:"",
//	“detail”:[{"itemType":"url","linkTitle":"","linkUri":"","itemIndex":0},
//	          {"itemType":"pic","linkTitle":"","linkUri":"","itemIndex":0},
//						{"itemType":"text","linkTitle":"","linkUri":"","itemIndex":0},
//						{"itemType":"pic","linkTitle":"","linkUri":"","itemIndex":0},
//						{"itemType":"text","linkTitle":"","linkUri":"","itemIndex":0}]
//"issueTime":"",
//"videoUrl":""
//}
public class Fitness implements Serializable{
    private String title;
    /**
     * The setter stores the list it is given and the getter returns that same reference, so a
     * change made through either affects this object.
     */
    private List<FitnessDetail> detail;
    private String issueTime;
    private String videoUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<FitnessDetail> getDetail() {
        return detail;
    }

    public void setDetail(List<FitnessDetail> detail) {
        this.detail = detail;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
