/*
 * Downloads the image at the first URL argument on a background thread, decodes it into a Bitmap,
 * and sets it on the given ImageView back on the UI thread.
 */
package app.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    ImageView imageView;
    public ImageDownloadTask(ImageView imageView) {
        super();
        this.imageView = imageView;
    }
 
    @Override
    protected Bitmap doInBackground(String... urls) {
    	String url = urls[0];
    	Bitmap bmp =null;
        try{
            URL imageURL = new URL(url);
            InputStream in = imageURL.openStream();
            try {
                bmp = BitmapFactory.decodeStream(in);
            } finally {
                // Closing in finally releases the stream even when decoding throws.
                in.close();
            }
        }catch(Exception e){
            // Any failure is only logged and bmp stays null; onPostExecute then sets null, which
            // clears the ImageView.
            e.printStackTrace();
        }
        return bmp;           
    }
    @Override
    protected void onPostExecute(Bitmap result) {
        imageView.setImageBitmap(result);        
    }
   
}
