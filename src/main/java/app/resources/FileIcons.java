/*
 * Holds constant string lists that group MIME types by file category and website domains by media
 * kind. A value's category comes only from which list contains it, not from its MIME prefix.
 */
package app.resources;

import java.util.Arrays;
import java.util.List;

public abstract class FileIcons
  {
    /**
     * Each list is a fixed-size Arrays.asList view, so add or remove throw
     * UnsupportedOperationException. The raw List type holds only Strings.
     */
    public static final List documentMimeTypes = Arrays.asList(new String[]{"application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/msword", "application/docx", "application/vnd.ms-word.document", "application/vnd.oasis.opendocument.text", "application/vnd.google-apps.document", "application/vnd.google-apps.kix"});
    public static final List spreadsheetMimeTypes = Arrays.asList(new String[]{"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.ms-excel", "application/x-msexcel", "application/ms-excel", "application/msexcel", "application/x-excel", "application/vnd.oasis.opendocument.spreadsheet", "application/vnd.google-apps.spreadsheet"});
    public static final List presentationMimeTypes = Arrays.asList(new String[]{"application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/vnd.oasis.opendocument.presentation", "application/vnd.ms-powerpoint", "application/mspowerpoint", "application/vnd.google-apps.presentation", "application/vnd.ms-powerpoint.presentation.macroenabled.12"});
    /**
     * Membership, not prefix, decides the category: "application/vnd.google-apps.photo" counts as
     * an image here, so a check for the "image/" prefix alone would miss it.
     */
    public static final List imageMimeTypes = Arrays.asList(new String[]{"image/gif", "image/pjpeg", "image/jpeg", "image/png", "image/svg+xml", "image/tiff", "image/vnd.microsoft.icon", "image/x-png", "application/vnd.google-apps.photo"});
    public static final List textMimeTypes = Arrays.asList(new String[]{"text/plain", "text/cmd", "text/css", "text/csv", "text/html", "text/javascript", "application/javascript", "text/plain", "text/vcard", "text/xml", "text/rtf", "text/json", "application/json", "application/x-tex"});
    public static final List pdfMimeTypes = Arrays.asList(new String[]{"application/pdf", "application/x-pdf", "pdf/pdf"});
    public static final List archiveMimeTypes = Arrays.asList(new String[]{"application/zip", "application/x-gzip", "application/x-gtar", "application/x-tar", "application/x-ustar", "application/x-rar-compressed"});
    public static final List videoMimeTypes = Arrays.asList(new String[]{"video/mpeg", "video/mpeg2", "video/quicktime", "video/x-msvideo", "video/x-sgi-movie", "video/mp4", "video/ogg", "video/webm", "video/x-flv", "video/x-matroska", "video/x-ms-wmv", "application/vnd.google-apps.video", "video/x-ms-asf"});
    /**
     * "text/x-speech" is listed as audio, and "audio/L24" is mixed-case, so a case-sensitive
     * contains would not match "audio/l24".
     */
    public static final List audioMimeTypes = Arrays.asList(new String[]{"audio/basic", "audio/L24", "audio/mp3", "audio/mp4", "audio/mpeg", "audio/ogg", "audio/vorbis", "audio/x-ms-wma", "audio/x-ms-wax", "audio/vnd.rn-realaudio", "audio/vnd.wave", "audio/webm", "audio/x-mpeg", "audio/x-mpeg2", "audio/x-wav", "text/x-speech", "application/vnd.google-apps.audio", "audio/m4a", "audio/x-m4a"});
    public static final List videoSiteDomains = Arrays.asList(new String[]{"youtube.com", "youtu.be", "vimeo.com", "hulu.com", "netflix.com", "veoh.com", "dailymotion.com", "metacafe.com"});
    public static final List audioSiteDomains = Arrays.asList(new String[]{"open.spotify.com", "spotify.com", "grooveshark.com", "rd.io", "rdio.com", "pandora.com"});
    public static final List photoSiteDomains = Arrays.asList(new String[]{"instagram.com", "instagr.am", "twitpic.com", "yfrog.com", "pic.twitter.com", "flickr.com", "smugmug.com"});
  }
