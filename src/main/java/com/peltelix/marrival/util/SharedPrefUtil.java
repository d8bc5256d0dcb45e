/*
 * Stores app data in the private "share_data" preferences file, mostly as JSON strings built by
 * JsonUtils under fixed keys. Register, login, forgot-password and phone-change codes each have
 * their own key, and the home banners and articles are cached as JSON lists. Phone, token and
 * seller ID share one CurInfo object, and each single-field setter reads the whole object, changes
 * one field and saves it back. Writes go through ApplyCompat, which uses apply() when the Editor
 * has it and commit() otherwise.
 */
package com.peltelix.marrival.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.peltelix.marrival.entity.Article;
import com.peltelix.marrival.entity.Banner;
import com.peltelix.marrival.entity.CurInfo;
import com.peltelix.marrival.entity.MessageCodeLocal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences存储工具
 */
public class SharedPrefUtil {

    public static String TAG = "SharepreferenceUtil";

    public static void saveRegisterMessageCode(Context cxt, MessageCodeLocal messageCode) {
        SharedPreferences.Editor editor = getPreferencesEditor(cxt);
        editor.putString("registermessagecode", JsonUtils.toJson(messageCode));
        ApplyCompat.applyEditor(editor);
    }

    /**
     * Returns null when nothing is stored; otherwise the JSON is parsed back into a
     * MessageCodeLocal.
     */
    public static MessageCodeLocal getRegisterMessageCode(Context cxt) {
        String json = getPreferences(cxt).getString("registermessagecode", "");
        if (json.equals("")) {
            return null;
        } else {
            return (MessageCodeLocal) JsonUtils.fromJson(json, MessageCodeLocal.class);
        }
    }

    public static void clearLoginMessageCode(Context cxt){
        SharedPreferences.Editor editor = getPreferencesEditor(cxt);
        editor.putString("loginmessagecode", "");
        ApplyCompat.applyEditor(editor);
    }

    public static void saveLoginMessageCode(Context cxt,MessageCodeLocal messageCode) {
        SharedPreferences.Editor editor = getPreferencesEditor(cxt);
        editor.putString("loginmessagecode", JsonUtils.toJson(messageCode));
        ApplyCompat.applyEditor(editor);
    }

    public static MessageCodeLocal getLoginMessageCode(Context cxt){
        // An empty string is both the missing-key default and what clearLoginMessageCode writes,
        // so a cleared code and a never-saved one both return null.
        String json = getPreferences(cxt).getString("loginmessagecode", "");
        if (json.equals("")){
            return null;
        }else {
            return  (MessageCodeLocal) JsonUtils.fromJson(json,MessageCodeLocal.class);
        }
    }

    public static void clearForgetPwdCode(Context cxt){
        SharedPreferences.Editor editor = getPreferencesEditor(cxt);
        editor.putString("forgetpwdcode", "");
        ApplyCompat.applyEditor(editor);
    }

    public static void saveForgetPwdCode(Context cxt,MessageCodeLocal messageCode) {
        SharedPreferences.Editor editor = getPreferencesEditor(cxt);
        editor.putString("forgetpwdcode", JsonUtils.toJson(messageCode));
        ApplyCompat.applyEditor(editor);
    }

    public static MessageCodeLocal getForgetPwdCode(Context cxt){
        // Uses the same empty-string check as the login code, pairing with clearForgetPwdCode.
        String json = getPreferences(cxt).getString("forgetpwdcode", "");
        if (json.equals("")){
            return null;
        }else {
            return  (MessageCodeLocal) JsonUtils.fromJson(json,MessageCodeLocal.class);
        }
    }

    public static void saveChangePhoneCode(Context cxt,MessageCodeLocal messageCode) {
        SharedPreferences.Editor editor = getPreferencesEditor(cxt);
        editor.putString("changephonecode", JsonUtils.toJson(messageCode));
        ApplyCompat.applyEditor(editor);
    }

    public static MessageCodeLocal getChangePhoneCode(Context cxt){
        String json = getPreferences(cxt).getString("changephonecode", "");
        if (json.equals("")){
            return null;
        }else {
            return  (MessageCodeLocal) JsonUtils.fromJson(json,MessageCodeLocal.class);
        }
    }

    /**
     * 保存首页广告栏目,
     * @param cxt
     * @param banners
     */
    public static void saveIndexBanners(Context cxt,List<Banner.MessageJsonBean> banners){
        SharedPreferences.Editor editor = getPreferencesEditor(cxt);
        editor.putString("indexbanner", JsonUtils.toJson(banners));
        ApplyCompat.applyEditor(editor);
    }

    /**
     * 获取保存的广告栏目
     * @param cxt
     * @return
     */
    public static  List<Banner.MessageJsonBean> getIndexBanners(Context cxt){
        String json = getPreferences(cxt).getString("indexbanner", "");
        List<Banner.MessageJsonBean> messageJsonBeanList = new ArrayList<Banner.MessageJsonBean>();
        // With nothing stored, returns a one-item list holding a banner whose URL, id, title and
        // image are all empty strings, so a missing cache still yields one item rather than none.
        if (StringUtils.isBlank(json)){//不存在
            Banner.MessageJsonBean mb = new Banner.MessageJsonBean();
            mb.setUrl("");
            mb.setId("");
            mb.setTitle("");
            mb.setTitleImage("");
            messageJsonBeanList.add(mb);
        }else {//存在
            // The TypeToken passes the generic list type so the parser knows the element class.
            // The result is copied into a fresh ArrayList.
            messageJsonBeanList.addAll((List<Banner.MessageJsonBean>) JsonUtils.fromJson(json,new TypeToken<List<Banner.MessageJsonBean>>(){}.getType()));
        }
        return messageJsonBeanList;
    }

    /**
     * 保存首页文章列表
     * @param cxt
     * @param articles
     */
    public static void saveIndexArticles(Context cxt,List<Article.MessageJsonBean> articles){
        SharedPreferences.Editor editor = getPreferencesEditor(cxt);
        editor.putString("indexarticle", JsonUtils.toJson(articles));
        ApplyCompat.applyEditor(editor);
    }

    public static List<Article.MessageJsonBean> getIndexArticles(Context cxt){
        String json = getPreferences(cxt).getString("indexarticle", "");
        // Unlike banners, a missing article cache gives an empty list; isBlank also treats a
        // whitespace-only value as missing.
        if (StringUtils.isBlank(json)){
            return new ArrayList<Article.MessageJsonBean>();
        }else {
            return (List<Article.MessageJsonBean>) JsonUtils.fromJson(json,new TypeToken<List<Article.MessageJsonBean>>(){}.getType());
        }
    }

    public static void saveCurInfo(Context cxt,CurInfo curInfo){
        SharedPreferences.Editor editor = getPreferencesEditor(cxt);
        editor.putString("curinfo", JsonUtils.toJson(curInfo));
        ApplyCompat.applyEditor(editor);
    }

    /**
     * Missing data gives a new CurInfo built from three empty strings, so the getters below always
     * have an object to read.
     */
    public static CurInfo getCurInfo(Context cxt){
        String json = getPreferences(cxt).getString("curinfo", "");
        if (json.equals("")){
            return new CurInfo("","","");
        }else {
            return (CurInfo) JsonUtils.fromJson(json,CurInfo.class);
        }
    }

    /**
     * Writes "" instead of removing the key, which getCurInfo reads as no saved info.
     */
    public static void clearCurInfo(Context cxt){
        SharedPreferences.Editor editor = getPreferencesEditor(cxt);
        editor.putString("curinfo", "");
        ApplyCompat.applyEditor(editor);
    }

    /**
     * The phone code is kept as a plain string under its own key, outside CurInfo, and is "" when
     * never saved.
     */
    public static String getPhoneCode(Context cxt) {
        return getPreferences(cxt).getString("phonecode", "");
    }

    public static String getPhone(Context cxt){
        return getCurInfo(cxt).getPhone();
    }

    public static String getToken(Context cxt){
        return getCurInfo(cxt).getToken();
    }

    public static String getSellerID(Context cxt){
        return getCurInfo(cxt).getSellerID();
    }

    /**
     * apply() updates the in-memory preferences at once. A following setToken therefore reads this
     * new phone even before it reaches disk, and saves it back with the token.
     */
    public static void setPhone(Context cxt, String phone) {
        CurInfo curInfo = getCurInfo(cxt);
        curInfo.setPhone(phone);
        saveCurInfo(cxt,curInfo);
    }

    public static void savePhoneCode(Context cxt, String phonecode) {
        SharedPreferences.Editor editor = getPreferencesEditor(cxt);
        editor.putString("phonecode", phonecode);
        ApplyCompat.applyEditor(editor);
    }

    public static void setToken(Context cxt, String token) {
        CurInfo curInfo = getCurInfo(cxt);
        curInfo.setToken(token);
        saveCurInfo(cxt,curInfo);
    }

    public static void setSellerID(Context cxt,String sellerID){
        CurInfo curInfo = getCurInfo(cxt);
        curInfo.setSellerID(sellerID);
        saveCurInfo(cxt,curInfo);
    }

    public static SharedPreferences getPreferences(Context cxt) {
        return cxt.getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getPreferencesEditor(Context cxt) {
        return getPreferences(cxt).edit();
    }

    // 优先用 apply(),找不到时退回 commit()
    private static class ApplyCompat {
        /**
         * Looked up once when the class is first used; null means the Editor has no apply method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }

        /**
         * Calls apply() through reflection when it was found. If it is missing, or the reflective
         * call throws one of the caught exceptions, this falls back to a blocking commit().
         */
        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
            editor.commit();
        }
    }
}
