package com.dorbelio.model;

import java.io.Serializable;
import java.util.List;

public class ItemsModel implements Serializable {

    public int K;
    public long I;
    public String N;
    public boolean S;
    public List<ItemModel> L;

    public ItemsModel(int K, long I, String N, boolean S, List<ItemModel> L) {
        this.K = K;
        this.I = I;
        this.N = N;
        this.S = S;
        this.L = L;
    }

    public int getK() {
        return K;
    }

    public void setK(int k) {
        K = k;
    }

    public long getI() {
        return I;
    }

    public void setI(long i) {
        I = i;
    }

    public String getN() {
        return N;
    }

    public void setN(String n) {
        N = n;
    }

    public boolean isS() {
        return S;
    }

    public void setS(boolean s) {
        S = s;
    }

    public List<ItemModel> getL() {
        return L;
    }

    public void setL(List<ItemModel> l) {
        L = l;
    }
}
