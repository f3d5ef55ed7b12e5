package c.b.c.b0;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a_2<T> {
    public final int c_4;

    public final Class<? super T> a;
    public final Type b;

    public a_2() {
        // The type argument is read from the generic superclass of the anonymous subclass that
        // is being built; a plain Class there means no argument, so construction fails.
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof Class)) {
            this.b = $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
            this.a = (Class<? super T>) $Gson$Types.getRawType(this.b);
            // Hash is computed once from the normalized type; b is final, so it never goes stale.
            this.c_4 = this.b.hashCode();
            return;
        }
        throw new RuntimeException("Missing type parameter.");
    }

    /**
     * Rejects null before normalizing.
     */
    public a_2(Type type) {
        if (type == null) {
            throw new NullPointerException();
        }
        this.b = $Gson$Types.canonicalize(type);
        this.a = (Class<? super T>) $Gson$Types.getRawType(this.b);
        this.c_4 = this.b.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        // Equality goes by the normalized types, not by the raw Class.
        return (o instanceof a_2) && $Gson$Types.equals(this.b, ((a_2) o).b);
    }

    @Override
    public final int hashCode() {
        return this.c_4;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.b);
    }
}
