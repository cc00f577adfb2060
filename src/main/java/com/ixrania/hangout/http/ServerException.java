/*
 * Error that carries the server's status code and optional data; HttpListener.onError unpacks
 * both, and the two-argument constructor leaves data null.
 */
package com.ixrania.hangout.http;

public class ServerException extends Exception {
   public int state;
   public String data;

    public ServerException(String message, int state) {
        super(message);
        this.state = state;
    }

    public ServerException(String message,String data ,int state) {
        super(message);
        this.state = state;
        this.data = data;
    }
}
