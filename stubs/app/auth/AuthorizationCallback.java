// Stand-in for the sign-in plugin's authorization callback: takes the boxed result TaskResultUtils hands it.
package app.auth;

import kotlin.jvm.functions.Function1;

public interface AuthorizationCallback extends Function1 {
}
