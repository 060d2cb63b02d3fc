package com.fentalix.java_beans;

/** A row of the pending-files list. */
public class FileNamePopulation {
    private final String fileName;

    public FileNamePopulation(String fileName) { this.fileName = fileName; }

    public String getFileName() { return fileName; }

    @Override
    public String toString() { return fileName; }
}
