/*
 * Holds the choices of an evidence-list filter and turns them into query strings. The constructor
 * sets one flag for each selected status code from 0 to 7. The getters then combine those flags
 * into "1", "0", "2", or an empty string when the choices do not single out one value.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.log.Logger;

import java.io.Serializable;

public class FilterEvidBean implements Serializable{
    public String sonUserId;
    public String groupId;
    public int[] evidType;
    public int[] status;
    public boolean noSave=false;
    public boolean save=false;
    public boolean saveApply=false;
    public boolean apply=false;
    public boolean noApply=false;
    public boolean expire=false;
    public boolean letterApply=false;
    public boolean letterNoApply=false;
    public long startTime;
    public long endTime;
    public String keyword;
    public String applyNotaryStatus;

    public FilterEvidBean(String sonUserId, String groupId, int[] evidType, int[] status, long startTime, long endTime, String keyword) {
        this.sonUserId = sonUserId;
        this.groupId = groupId;
        this.evidType = evidType;
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
        this.keyword = keyword;

        // Codes outside 0 to 7 set no flag, and a repeated code has no further effect.
        for (int statu : status) {
            if (statu==0){
                noSave=true;
            }
            if (statu==1){
                save=true;
            }
            if (statu==2){
                saveApply=true;
            }
            if (statu==3){
                expire=true;
            }
            if (statu==4){
                apply=true;
            }
            if (statu==5){
                noApply=true;
            }
            if (statu==6){
                letterApply=true;
            }
            if (statu==7){
                letterNoApply=true;
            }
        }
        // Only save gives "0", only saveApply gives "2", and both or neither give "".
        applyNotaryStatus = save&&!saveApply?"0":(!save&&saveApply?"2":"");
    }

    public String getGroupId() {
        return groupId;
    }

    public String getEvidTypes() {
        StringBuilder sb = new StringBuilder();
        // For example, {15, 5} gives "15,5", and an empty array gives "".
        for (int type : evidType) {
            sb.append(type).append(",");
        }
        String eiviTypes =evidType.length>0? sb.substring(0, sb.length() - 1):sb.toString();
        Logger.debug("evidTypes",eiviTypes);
        return eiviTypes;
    }

    public String getLetterApply(){
      return letterApply&&!letterNoApply?"1":(!letterApply&&letterNoApply?"0":"");
    }
    public String getCertificateApply(){
      return apply&&!noApply?"1":(!apply&&noApply?"0":"");
    }
    public String getEvidStatus() {
        // noSave together with either saved choice gives "", noSave alone gives "2", and anything
        // else, including nothing selected, gives "1".
        return noSave&&(saveApply||save)?"":(noSave?"2":"1");
    }
    public String getExpire(){
        // Empty only when expire is off and noSave, saveApply and save are all on.
        return expire?"1":(noSave&&saveApply&&save?"":"0");
    }

    public String getStartTime() {
        // A zero or negative time gives "".
        return startTime>0?String.valueOf(startTime):"";
    }

    public String getEndTime() {
        return endTime>0?String.valueOf(endTime):"";
    }
}
