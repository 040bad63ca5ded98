/*
 * Loads four digit sprite sheets from the /bin resources into shared static fields. The
 * constructor calls loadDigitImages, and each field is loaded only while it is still null, so
 * later instances and calls reuse images that are already loaded.
 */
import javax.microedition.lcdui.Image;

public class DigitImages {
    public static Image shuziImage1=null;
    public static Image shuziImage2=null;
    public static Image shuziImage3=null;
    public static Image shuziImage4;



    public DigitImages(){
        loadDigitImages();
    }

    //初始化数字图片
    public void loadDigitImages(){
        if(shuziImage1 == null){
            try{
                shuziImage1 =Image.createImage("/bin/shuzi1.png");
            }catch (Exception e){

            }
        }
        if(shuziImage2 == null){
            try{
                shuziImage2 =Image.createImage("/bin/shuzi2.png");
            }catch (Exception e){

            }
        }
        if(shuziImage3 == null){
            try{
                shuziImage3 =Image.createImage("/bin/shuzi3.png");
            }catch (Exception e){

            }
        }
        if(shuziImage4 == null){
            try{
                shuziImage4 =Image.createImage("/bin/shuzi4.png");
            }catch (Exception e){

            }
        }
    }
}
