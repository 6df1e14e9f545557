/*
 * Persists the signed-in user's profile as one XML file in the app cache directory and reads it
 * back. saveUserInfo writes each field as an element whose text is TextCodec-encoded. loadUserInfo
 * walks the same element names with a pull parser and decodes each text back into the matching
 * field of user, staff or the top-level object. The permission object is not in the XML: it
 * travels through CacheHelper under the key "userPermission". saveUserInfo writes that key,
 * loadUserInfo reads it back, and clearUserInfo removes it along with the file.
 */
package com.lorletor.doctor.common.util;

import android.content.Context;
import android.util.Xml;

import com.lorletor.core.common.util.CacheHelper;
import com.lorletor.core.common.util.TextCodec;
import com.lorletor.doctor.common.config.AppConfig;
import com.lorletor.doctor.model.UserInfo;
import com.lorletor.doctor.model.UserPermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class UserInfoFile {
    /**
     * All three methods resolve the profile file against this directory, so they must keep
     * agreeing on it.
     */
    private static String getCacheDirPath(Context context){
        return context.getCacheDir().getAbsolutePath();
    }

    /******************************************* 导入导出XML *********************************************************/

    public static UserInfo loadUserInfo(Context context) {
        // Stays null until the UserInfo start tag is seen, so a file whose first element is not
        // UserInfo yields null.
        UserInfo userInfo = null;
        FileInputStream in=null;
        try {

            String path = getCacheDirPath(context);
            // The same name is built in clearUserInfo and saveUserInfo; for example, a package
            // a.b.c gives a_b_c_userInfo.xml, and changing the rule in only one place would leave
            // the saved file unreachable.
            String name = AppConfig.packageName.replaceAll("\\.", "_") + "_userInfo.xml";

            File file = new File(path, name);
            // The finally block still runs on this return but skips both branches, since userInfo
            // and in are both null.
            if(!file.exists() )  return null;

            XmlPullParser parser = Xml.newPullParser();
            in = new FileInputStream(file);
            parser.setInput(in, "utf-8");
            // Only START_TAG does work; text, END_TAG and other events just advance through
            // parser.next() at the bottom of the loop.
            int event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT){
                switch (event) {
                    // For userId, fans and staffUserId the decoded text goes through
                    // Integer.parseInt: saveUserInfo writes 42 as the encoded "42", which decodes
                    // and parses back to 42. Text that is not a number throws, ends the loop and
                    // leaves every later field unset.
                    case XmlPullParser.START_TAG :

                        // The root tag allocates the object, and every later tag writes into it
                        // and into its user and staff members, so the code relies on new
                        // UserInfo() creating those. nextText() reads the element's text and
                        // leaves the parser on its end tag. The paired names orgIdUser/orgIdStaff
                        // and userId/staffUserId keep same-named fields of user and staff apart,
                        // and they must match what saveUserInfo writes.
                        if("UserInfo".equals(parser.getName()))                     userInfo=new UserInfo();
                        else if("imgUrl".equals(parser.getName()))                          userInfo.user.imgUrl=TextCodec.decode(parser.nextText());
                        else if("userName".equals(parser.getName()))                          userInfo.user.userName=TextCodec.decode(parser.nextText());
                        else if("nickName".equals(parser.getName()))                         userInfo.user.nickName= TextCodec.decode(parser.nextText());
                        else if("idCard".equals(parser.getName()))                          userInfo.user.idCard=TextCodec.decode(parser.nextText());
                        else if("mobile".equals(parser.getName()))                          userInfo.user.mobile=TextCodec.decode(parser.nextText());
                        else if("addrXiang".equals(parser.getName()))                          userInfo.user.addrXiang=TextCodec.decode(parser.nextText());
                        else if("birth".equals(parser.getName()))                          userInfo.user.birth= TextCodec.decode(parser.nextText());
                        else if("sex".equals(parser.getName()))                          userInfo.user.sex=TextCodec.decode(parser.nextText());
                        else if("orgIdUser".equals(parser.getName()))                         userInfo.user.orgId= TextCodec.decode(parser.nextText());
                        else if("userId".equals(parser.getName()))                          userInfo.user.userId=Integer.parseInt(TextCodec.decode(parser.nextText()));

                        else if("staffName".equals(parser.getName()))                         userInfo.staff.staffName= TextCodec.decode(parser.nextText());
                        else if("staffTypeName".equals(parser.getName()))                          userInfo.staff.staffTypeName=TextCodec.decode(parser.nextText());
                        else if("depName".equals(parser.getName()))                         userInfo.staff.depName=TextCodec.decode(parser.nextText());
                        else if("orgName".equals(parser.getName()))                          userInfo.staff.orgName=TextCodec.decode(parser.nextText());
                        else if("fans".equals(parser.getName()))                         userInfo.staff.fans=Integer.parseInt(TextCodec.decode(parser.nextText()));
                        else if("staffId".equals(parser.getName()))                          userInfo.staff.staffId=TextCodec.decode(parser.nextText());
                        else if("staffUserId".equals(parser.getName()))                          userInfo.staff.userId=Integer.parseInt(TextCodec.decode(parser.nextText()));
                        else if("staffDesc".equals(parser.getName()))                          userInfo.staff.staffDesc= TextCodec.decode(parser.nextText());
                        else if("gootAt".equals(parser.getName()))                          userInfo.staff.gootAt=TextCodec.decode(parser.nextText());
                        else if("orgIdStaff".equals(parser.getName()))                          userInfo.staff.orgId=TextCodec.decode(parser.nextText());
                        else if("homeAddr".equals(parser.getName()))                          userInfo.user.homeAddr=TextCodec.decode(parser.nextText());
                        else if("staffRole".equals(parser.getName()))                          userInfo.staffRole=TextCodec.decode(parser.nextText());
                        else if("staffRoleName".equals(parser.getName()))                          userInfo.staffRoleName=TextCodec.decode(parser.nextText());
                        else if("imToken".equals(parser.getName()))                        ;
                        else if("imUserName".equals(parser.getName()))                        ;
                        else if("depId".equals(parser.getName()))        {userInfo.staff.depId=TextCodec.decode(parser.nextText());}
                        else if("imNickName".equals(parser.getName()))        {userInfo.imNickName=TextCodec.decode(parser.nextText());}
                        else if("authenticationContent".equals(parser.getName()))        {userInfo.authenticationContent=TextCodec.decode(parser.nextText());}
                        // imToken and imUserName are matched but read nothing, and saveUserInfo
                        // writes neither of them.
                        break;
                    case XmlPullParser.END_TAG :
                        break;

                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Any failure, including a malformed document or a number that does not parse, is only
            // printed; the fields filled before it are still returned.
            e.printStackTrace();
        }finally {
            // Runs on success and on failure alike. The permission is attached only when a
            // UserInfo was created and the cache holds a value under the key.
            if(userInfo != null &&CacheHelper.get("userPermission",null)!=null)
            {
                userInfo.userPermission=CacheHelper.get("userPermission", new UserPermission());
            }
            if(in!=null)
            {
                try {
                    // Closed here rather than inside try so the stream is released even when
                    // parsing throws.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // null when the file is missing or has no UserInfo root; otherwise a possibly partial
        // object.
        return userInfo;
    }

    //清空
    public static  void clearUserInfo(){
        // Removes the permission half, then the XML half, so a later loadUserInfo finds neither.
        CacheHelper.remove("userPermission");
        String fileName = AppConfig.packageName.replaceAll("\\.", "_") + "_userInfo.xml";

        // Takes the application context from AppUtils, so unlike the other two methods it needs no
        // Context argument; it must resolve to the same cache directory saveUserInfo wrote to.
        File file = new File(new File(getCacheDirPath(AppUtils.getAppContext())), fileName);

        if(file.exists())
        {
            file.delete();
        }
    }
    // 保存UserInfo
    public static void saveUserInfo(UserInfo userInfo, Context context) {
        // Writes every non-null field as a TextCodec-encoded text element. Any exception is printed and the
        // write stops at that element, so the file may be left partial.
        FileOutputStream fos =null;
        try {
            XmlSerializer serializer = Xml.newSerializer();

            String path = getCacheDirPath(context);

            File dir = new File(path);
            // Ensures the parent exists before createNewFile, which throws an IOException when the
            // directory is missing.
            if (!dir.exists()){
                dir.mkdirs();
            }

            String name = AppConfig.packageName.replaceAll("\\.", "_") + "_userInfo.xml";
            File file = new File(path, name);
            // createNewFile does nothing when the file already exists; the FileOutputStream then
            // truncates it, so each save replaces the previous content entirely.
            file.createNewFile();
            fos = new FileOutputStream(file);

            serializer.setOutput(fos, "UTF-8");

            // The true argument marks the document as standalone in the XML declaration.
            serializer.startDocument("UTF-8", true);
            // Root element whose start tag makes loadUserInfo allocate the object; the order of
            // the children does not matter to the loader, which matches them by name.
            serializer.startTag(null, "UserInfo");

            // A null text field is left out, so on load that field keeps the value UserInfo
            // gives it.
            if (userInfo.imNickName != null) {
                // imNickName is stored as well; UserSession.setUserInfo derives it before calling
                // this method.
                serializer.startTag(null, "imNickName");
                serializer.text(TextCodec.encode("" + userInfo.imNickName));
                serializer.endTag(null, "imNickName");
            }


            if (userInfo.user.imgUrl != null) {
                serializer.startTag(null, "imgUrl");
                serializer.text(TextCodec.encode("" + userInfo.user.imgUrl));
                serializer.endTag(null, "imgUrl");
            }

            if (userInfo.user.userName != null) {
                serializer.startTag(null, "userName");
                serializer.text(TextCodec.encode("" + userInfo.user.userName));
                serializer.endTag(null, "userName");
            }

            // userId has no null check and is always written; the "" + turns the number into
            // decimal text, for example 42 becomes "42", which loadUserInfo parses back.
            serializer.startTag(null, "userId");
            serializer.text(TextCodec.encode("" + userInfo.user.userId));
            serializer.endTag(null, "userId");

            if (userInfo.user.nickName != null) {
                serializer.startTag(null, "nickName");
                serializer.text(TextCodec.encode("" + userInfo.user.nickName));
                serializer.endTag(null, "nickName");
            }

            if (userInfo.user.idCard != null) {
                serializer.startTag(null, "idCard");
                serializer.text(TextCodec.encode("" + userInfo.user.idCard));
                serializer.endTag(null, "idCard");
            }

            if (userInfo.user.birth != null) {
                serializer.startTag(null, "birth");
                serializer.text(TextCodec.encode("" + userInfo.user.birth));
                serializer.endTag(null, "birth");
            }

            if (userInfo.user.sex != null) {
                serializer.startTag(null, "sex");
                serializer.text(TextCodec.encode("" + userInfo.user.sex));
                serializer.endTag(null, "sex");
            }

            if (userInfo.user.mobile != null) {
                serializer.startTag(null, "mobile");
                serializer.text(TextCodec.encode("" +userInfo.user.mobile));
                serializer.endTag(null, "mobile");
            }

            if (userInfo.user.addrXiang != null) {
                serializer.startTag(null, "addrXiang");
                serializer.text(TextCodec.encode("" + userInfo.user.addrXiang));
                serializer.endTag(null, "addrXiang");
            }

            if (userInfo.user.homeAddr != null) {
                serializer.startTag(null, "homeAddr");
                serializer.text(TextCodec.encode("" + userInfo.user.homeAddr));
                serializer.endTag(null, "homeAddr");
            }

            if (userInfo.user.orgId != null) {
                // Written as orgIdUser rather than orgId so that the loader can tell user.orgId
                // apart from staff.orgId, which is written as orgIdStaff.
                serializer.startTag(null, "orgIdUser");
                serializer.text(TextCodec.encode("" + userInfo.user.orgId));
                serializer.endTag(null, "orgIdUser");
            }

            if (userInfo.staff.staffId != null) {
                serializer.startTag(null, "staffId");
                serializer.text(TextCodec.encode("" + userInfo.staff.staffId));
                serializer.endTag(null, "staffId");
            }

            if (userInfo.staff.orgId != null) {
                serializer.startTag(null, "orgIdStaff");
                serializer.text(TextCodec.encode("" + userInfo.staff.orgId));
                serializer.endTag(null, "orgIdStaff");
            }

            if (userInfo.staff.orgName != null) {
                serializer.startTag(null, "orgName");
                serializer.text(TextCodec.encode("" + userInfo.staff.orgName));
                serializer.endTag(null, "orgName");
            }

            // Always written, under staffUserId so it does not collide with the user's userId
            // element.
            serializer.startTag(null, "staffUserId");
            serializer.text(TextCodec.encode("" + userInfo.staff.userId));
            serializer.endTag(null, "staffUserId");

            if (userInfo.staff.staffName != null) {
                serializer.startTag(null, "staffName");
                serializer.text(TextCodec.encode("" + userInfo.staff.staffName));
                serializer.endTag(null, "staffName");
            }

            if (userInfo.staff.staffTypeName != null) {
                serializer.startTag(null, "staffTypeName");
                serializer.text(TextCodec.encode("" + userInfo.staff.staffTypeName));
                serializer.endTag(null, "staffTypeName");
            }

            if (userInfo.staff.depName != null) {
                serializer.startTag(null, "depName");
                serializer.text(TextCodec.encode("" + userInfo.staff.depName));
                serializer.endTag(null, "depName");
            }

            if (userInfo.staff.depId != null) {
                serializer.startTag(null, "depId");
                serializer.text(TextCodec.encode("" + userInfo.staff.depId));
                serializer.endTag(null, "depId");
            }

            // Always written; the loader parses it back as an integer.
            serializer.startTag(null, "fans");
            serializer.text(TextCodec.encode("" + userInfo.staff.fans));
            serializer.endTag(null, "fans");

            if (userInfo.staff.gootAt != null) {
                serializer.startTag(null, "gootAt");
                serializer.text(TextCodec.encode("" + userInfo.staff.gootAt));
                serializer.endTag(null, "gootAt");
            }

            if (userInfo.staff.staffDesc != null) {
                serializer.startTag(null, "staffDesc");
                serializer.text(TextCodec.encode("" + userInfo.staff.staffDesc));
                serializer.endTag(null, "staffDesc");
            }


            if (userInfo.staffRole != null) {
                serializer.startTag(null, "staffRole");
                serializer.text(TextCodec.encode("" + userInfo.staffRole));
                serializer.endTag(null, "staffRole");
            }

            if (userInfo.staffRoleName != null) {
                serializer.startTag(null, "staffRoleName");
                serializer.text(TextCodec.encode("" + userInfo.staffRoleName));
                serializer.endTag(null, "staffRoleName");
            }

            if (userInfo.authenticationContent != null) {
                serializer.startTag(null, "authenticationContent");
                serializer.text(TextCodec.encode("" + userInfo.authenticationContent));
                serializer.endTag(null, "authenticationContent");
            }
            // Permissions go to CacheHelper rather than into the XML. If an earlier element
            // throws, this line is skipped and the cache keeps whatever value it held before.
            CacheHelper.put("userPermission",userInfo.userPermission);




            serializer.endTag(null, "UserInfo");

            // endDocument closes any open tags and flushes the serializer's output, so it must run
            // before the stream is closed.
            serializer.endDocument();

            // Closed here on success; the finally block closes it again, which FileOutputStream
            // permits, and it also covers the failure path.
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(fos!=null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

    }
}
