package app.main;

/**
 * Adds no members of its own; all behaviour comes from a.q.f.
 */
public class AppBase extends a.q.f {
}
