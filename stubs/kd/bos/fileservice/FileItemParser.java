// Stand-in for the platform's upload parser: servlet 3 multipart parts.
package kd.bos.fileservice;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

public class FileItemParser {

    /** The first file part of the multipart request, or null when there is none. */
    public static FileItem parseHttpRequest(HttpServletRequest request) throws IOException, ServletException {
        for (Part part : request.getParts()) {
            if (part.getSubmittedFileName() != null) {
                return new FileItem(part);
            }
        }
        return null;
    }
}
