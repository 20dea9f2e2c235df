/*
 * Passes byte arrays to a native routine through one shared instance, loading the native library
 * at class initialization.
 */
package com.ralnenix.kalaok;

public class Kalaok {
 
    private static Kalaok kalaok = new Kalaok();
    static {
     System.loadLibrary("MacDecode"); 
    }
    
    public static void doAction(byte[] data){
        kalaok.process(data);
    }

    private native void process(byte[] data);
    
    private Kalaok() {
        
    }
}
