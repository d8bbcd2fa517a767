// Stand-in for the platform's uploaded file item, over a servlet 3 part.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.Part;

public class FileItem {
    private final Part part;

    public FileItem(Part part) {
        this.part = part;
    }

    public String getFileName() {
        return part.getSubmittedFileName();
    }

    public InputStream getInputStream() throws IOException {
        return part.getInputStream();
    }
}
