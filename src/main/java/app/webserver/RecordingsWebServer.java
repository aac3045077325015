/*
 * Serves a device's recordings over HTTP. The constructor builds one HTML page: it reads a raw
 * template resource, turns each path in files into a download link, and fills the template's
 * placeholders with that list, localized texts and a download-all link. serve then answers each
 * request from this stored state. A download parameter returns one file, but only if its path is
 * in files; a zipall parameter builds a temporary archive of every file and streams it; any other
 * request gets the page.
 */
package app.webserver;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import name.markus.droesser.tapeatalk.R;
import fi.iki.elonen.NanoHTTPD;

public class RecordingsWebServer extends NanoHTTPD {
   /**
    * Full file paths; they are both the source of the page's links and the list of paths serve
    * allows to be downloaded.
    */
   ArrayList<String> files;
   /**
    * Starts empty so the template lines can be appended to it.
    */
   String html = "";

   public RecordingsWebServer(int port, ArrayList<String> files, Context context) {
      super(port);
      this.files = files;
      InputStream stream = context.getResources().openRawResource(R.raw.web);
      BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
      String links = "";

      try {
         // readLine strips line endings, so each line gets "\n" added back; a read error keeps the
         // lines read so far.
         while(true) {
            String line = reader.readLine();
            if(line == null) {
               break;
            }

            this.html = this.html + line;
            this.html = this.html + "\n";
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      try {
         reader.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      // The text and download name are the last path segment, while the href carries the full path
      // URL-encoded; e.g. "/sdcard/rec/a.wav" shows "a.wav" and links to
      // "?download=%2Fsdcard%2Frec%2Fa.wav".
      for(String file : files) {
         String[] parts = file.split("/");

         try {
            links = links + "<a target=\"_blank\" download=\"" + parts[parts.length - 1] + "\" href=\"?download=" + URLEncoder.encode(file, "utf-8") + "\">" + parts[parts.length - 1] + "</a><br>\n" + "<div class='line_thin'></div>";
         } catch (UnsupportedEncodingException e) {
            links = links + "Could not create a link for that file: " + file + "<br>\n";
            e.printStackTrace();
         }
      }

      // Placeholders are replaced only after the whole template is read; replace changes every
      // occurrence.
      this.html = this.html.replace("RPLC_RECORDINGS_LIST", links);
      this.html = this.html.replace("RPLC_TITLE", context.getApplicationContext().getResources().getString(com.cloudrail.si.R.string.app_name));
      this.html = this.html.replace("RPLC_EXPLANATION", context.getApplicationContext().getResources().getString(R.string.wifitransfer_explanation_computer));
      // The link requests ?zipall=zip, which serve recognises by a non-empty zipall parameter; the
      // onclick alert shows a wait message first.
      this.html = this.html.replace("RPLC_ZIPALL", "<a onclick=\"alert('" + context.getApplicationContext().getResources().getString(R.string.wifitransfer_pleasewait) + "');\" target=\"_blank\" download=\"AllRecordings_Tape-a-Talk.zip\" href=\"?zipall=zip\">" + context.getApplicationContext().getResources().getString(R.string.wifitransfer_zipall_computer) + "</a><br>");
   }

   public void addFileToZip(String path, ZipOutputStream zip) {
      File file = new File(path);
      FileInputStream input;
      try {
         input = new FileInputStream(file);
      } catch (FileNotFoundException e) {
         // A file that cannot be opened is left out; the archive goes on with the others.
         e.printStackTrace();
         return;
      }

      String[] parts = path.split("/");
      // The entry is named by the last path segment alone, so folder structure is not kept in the
      // archive.
      ZipEntry entry = new ZipEntry(parts[parts.length - 1]);
      try {
         zip.putNextEntry(entry);
      } catch (IOException e) {
         e.printStackTrace();
      }

      // Copies in 1024-byte chunks, writing only the bytes read; e.g. a 2500-byte file is written
      // as 1024, 1024 and 452, and read returns -1 at the end.
      byte[] buffer = new byte[1024];
      try {
         while(true) {
            int read = input.read(buffer);
            if(read < 0) {
               break;
            }

            zip.write(buffer, 0, read);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      try {
         // Closing the entry ends it so the next file can start a new one.
         zip.closeEntry();
      } catch (IOException e) {
         e.printStackTrace();
      }

      try {
         input.close();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   @Override
   public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
      try {
         Log.d("session", "QueryPars" + session.getParameters().toString());
         Map<String, List<String>> parameters = session.getParameters();
         // The download check comes first, so a request carrying both download and zipall gets the
         // single file; only the first download value is used.
         if(parameters != null && !parameters.isEmpty() && parameters.get("download") != null && !parameters.get("download").isEmpty()) {
            String path = parameters.get("download").get(0);
            FileInputStream stream;
            try {
               // only the recordings offered on the page may be downloaded
               if(!this.files.contains(path)) {
                  // Throwing here reuses the not-found path, so a path that was not offered is
                  // answered with status NOT_FOUND.
                  throw new FileNotFoundException(path);
               }

               stream = new FileInputStream(path);
            } catch (FileNotFoundException e) {
               e.printStackTrace();
               return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/html", "<html><body>File not found</body></html>");
            }

            // A chunked response streams the file without sending its length first.
            return NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream", stream);
         }

         if(parameters != null && !parameters.isEmpty() && parameters.get("zipall") != null && !parameters.get("zipall").isEmpty()) {
            // The archive is built in a temp file named with prefix "tat" and suffix "tmp" so that
            // it is complete before anything is sent.
            File zipFile = File.createTempFile("tat", "tmp");
            FileOutputStream output = new FileOutputStream(zipFile);

            try {
               ZipOutputStream zip = new ZipOutputStream(output);
               // Deflate format with level NO_COMPRESSION writes entries in deflate form but
               // leaves the data uncompressed.
               zip.setMethod(ZipOutputStream.DEFLATED);
               zip.setLevel(Deflater.NO_COMPRESSION);

               for(String file : this.files) {
                  this.addFileToZip(file, zip);
               }

               // Closing the zip stream writes the archive's directory; only then is the temp file
               // a complete archive.
               zip.close();
               output.close();
            } catch (Exception e) {
               e.printStackTrace();
               try {
                  output.close();
               } catch (IOException closeError) {
                  closeError.printStackTrace();
               }
               zipFile.delete();
               return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html", "<html><body>File(s) too large, try to download the files individually or via cable</body></html>");
            }

            FileInputStream zipStream = new FileInputStream(zipFile);
            // The open stream still reads the archive once its name is deleted, so no temp file
            // stays behind.
            zipFile.delete();
            return NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream", zipStream);
         }

         // A request with neither parameter gets the page built in the constructor.
         return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html", this.html);
      } catch (Exception e) {
         // Any other exception is answered with status INTERNAL_ERROR.
         e.printStackTrace();
         return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/html", "<html><body>Internal error</body></html>");
      }
   }
}
