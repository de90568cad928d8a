// Plain stand-in for the ExOCR ID-card scanner SDK (exocr.exocrengine), which no registry serves:
// the scan result the scanner hands back under the extra "exocr.idcard.scanResult".
package exocr.exocrengine;

import android.os.Parcel;
import android.os.Parcelable;

public class EXIDCardResult implements Parcelable {

    /** 1 = front side (name, number, address), 2 = back side (office, validity). */
    public int type;
    public String address;
    public String cardnum;
    public String name;
    public String office;
    public String validdate;

    public EXIDCardResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(address);
        dest.writeString(cardnum);
        dest.writeString(name);
        dest.writeString(office);
        dest.writeString(validdate);
    }

    public static final Parcelable.Creator<EXIDCardResult> CREATOR = new Parcelable.Creator<EXIDCardResult>() {
        @Override
        public EXIDCardResult createFromParcel(Parcel in) {
            EXIDCardResult r = new EXIDCardResult();
            r.type = in.readInt();
            r.address = in.readString();
            r.cardnum = in.readString();
            r.name = in.readString();
            r.office = in.readString();
            r.validdate = in.readString();
            return r;
        }

        @Override
        public EXIDCardResult[] newArray(int size) {
            return new EXIDCardResult[size];
        }
    };
}
