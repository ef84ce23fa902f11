var page = "main";
