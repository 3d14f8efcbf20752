/*
 * Contract for a game module that is loaded and unloaded through LoadModule and UnloadModule; the
 * Send methods forward key, accelerometer, touch and key-map input, and RegisterNotifyGameInfo
 * gives it a callback object.
 */
package com.galterex.aiwi.Interface;

public interface IGameInterface {
    public int LoadModule(String szDesc, String szPath, String szParam, String szCookieData, String szCookieName);
    
    public int UnloadModule();
    
    public void SendEvent(char cKey, int nActionType);
    
    public int SendAcclermeter(double f1, double f2, double f3);
    
    public int SendTouch(boolean bTouched, int nPlace);

    public int SendKeyMap(char cKey, char cValue);

    public int SendTouchPro(int iAction, byte[] byInfo);
    
    /**
     * Native 层注册通知
     * @param obj:回调实例化对象
     */
    public void RegisterNotifyGameInfo(Object obj);
}
