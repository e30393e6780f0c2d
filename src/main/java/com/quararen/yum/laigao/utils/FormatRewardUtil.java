/*
 * Formats a float as text with two characters after the decimal point, keeping the first two that
 * Float.toString produces and padding with zeros when there are fewer.
 */
package com.quararen.yum.laigao.utils;

/**
 * 赞赏功能
 */

public class FormatRewardUtil {
    /**
     * 获取两位小数
     */
    public static String formatReward(float reward){
        String strReward = String.valueOf(reward);
        //格式化小数位
        int start = strReward.indexOf(".");
        // Text without a decimal point, such as "NaN", is returned unchanged.
        if(start >= 0){
           String xsStr =  strReward.substring(start + 1);//获取小数点之后部分
           if (xsStr.length() == 0){
               strReward = strReward.substring(0,start+1)+"00";//如果为空补全
           }else {
               String xs = "";
               int index = 0;
               // Copies at most two characters after the point, so 3.14159f gives "3.14": the rest
               // is cut off, not rounded.
               for(int i = 0;i < xsStr.length();i++){
                   if(index == 2){
                       break;
                   }
                   xs += xsStr.charAt(i);
                   index++;
               }
               // Pads to two places, so 5f, printed as "5.0", becomes "5.00".
               for(int i = index;i < 2;i++){
                   xs += "0";
               }
               strReward = strReward.substring(0,start+1) + xs;

           }
        }
        return strReward;
    }
}
