// Stand-in for the SDK's internal-API marker annotation.
package kd.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
public @interface SdkInternal {
}
