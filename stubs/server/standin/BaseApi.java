/*
 * Stand-in server, base data of the main server: stages, grades and subjects from the seed.
 */
package standin;

class BaseApi {

    BaseApi(StandInServer server) {
        server.route("GET", "main/stage/all", call -> server.seed("stages"));
        server.route("GET", "main/grade/all", call -> server.seed("grades"));
        server.route("GET", "main/subject/all", call -> server.seed("subjects"));
    }
}
