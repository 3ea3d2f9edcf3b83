package synthesis.core;

public final class ParamSpec {

	public TypeKind type;

	public ParamKind kind;

	public ParamSpec(TypeKind type, ParamKind kind) {
		this.type = type;
		this.kind = kind;
	}

	// a value of that type; its kind is set where it is placed
	public static ParamSpec intType() {
		return new ParamSpec(TypeKind.INTEGER, null);
	}

	public static ParamSpec arrayType() {
		return new ParamSpec(TypeKind.ARRAY, null);
	}
}
