package com.pingan.bank.libs.fundverify.model;

import java.util.List;

/**
 * The list of package files and their checksums, read by Gson from the asset "file".
 */
public class FileCRC {

    private List<FileEntry> files;

    public List<FileEntry> getFiles() {
        return files;
    }
}
